/*
 * Gives subclasses a fixed startup order: supply the layout, then bind views, then install the
 * layout's toolbar, if it has one, as the action bar.
 */
package club.obberen.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import club.obberen.R;

/**
 * 带Toolbar的Activity基类：先设置布局，再初始化视图，然后把布局中的Toolbar设为ActionBar。
 */
public abstract class BaseToolbarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLayoutView must set the content view, because initViews and the toolbar lookup both
        // search it.
        setLayoutView();
        initViews();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Layouts without a toolbar id are allowed and simply get no action bar.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /**
     * 设置布局
     */
    protected abstract void setLayoutView();

    /**
     * 初始化视图
     */
    protected abstract void initViews();
}
