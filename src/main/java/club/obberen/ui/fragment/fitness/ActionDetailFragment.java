/*
 * Shows the detail text of one fitness action and loops its demo video: name, body part,
 * preparation, process, notice and tip. All of it is taken from the action passed in the fragment
 * arguments. onCreateView binds the views, reads the arguments, then fills the views, and onResume
 * starts playback each time the fragment is shown.
 */
package club.obberen.ui.fragment.fitness;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.obberen.R;
import club.obberen.bean.FitnessAction;
import club.obberen.bean.FitnessTodayPlan;
import club.obberen.utils.URLS;

public class ActionDetailFragment extends Fragment {
    @BindView(R.id.tv_action_part)
    TextView tvActionPart;
    @BindView(R.id.tv_action_prepare)
    TextView tvActionPrepare;
    @BindView(R.id.tv_action_process)
    TextView tvActionProcess;
    @BindView(R.id.tv_action_notice)
    TextView tvActionNotice;
    @BindView(R.id.tv_action_tip)
    TextView tvActionTip;
    @BindView(R.id.video)
    VideoView video;
    @BindView(R.id.view_eye)
    View viewEye;
    /**
     * Both are read from the arguments; todayPlan is loaded along with action, but nothing here
     * reads it.
     */
    FitnessAction action;
    FitnessTodayPlan todayPlan;
    @BindView(R.id.tv_action_name)
    TextView tvActionName;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = View.inflate(getContext(), R.layout.fragment_action_detail, null);
        ButterKnife.bind(this, v);
        // initData must run before initView, which fills the views and starts loading the video
        // only when action is non-null.
        initData();
        initView();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback starts here; playVideo only sets the source and the prepared listener.
        video.start();
    }

    private void initView() {
        if (action != null) {
            tvActionName.setText(action.getName());
            tvActionNotice.setText(action.getNotice());
            tvActionPart.setText(action.getBodyPartName());
            tvActionPrepare.setText(action.getPrepare());
            tvActionProcess.setText(action.getProcess());
            tvActionTip.setText(action.getTip());
            playVideo();
        }
    }

    private void playVideo() {
        // The URL follows the same rule as ActionBeginFragment: the shared prefix, the video name,
        // then .mp4.
        String url = URLS.FITNESS_ACTION_VIDEO_ + action.getVideo() + ".mp4";
        video.setVideoURI(Uri.parse(url));


        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The video loops, and viewEye is hidden once the stream is ready.
                mp.setLooping(true);
                viewEye.setVisibility(View.INVISIBLE);
            }
        });

    }


    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            todayPlan = (FitnessTodayPlan) bundle.getSerializable("todayPlan");
            action = (FitnessAction) bundle.getSerializable("action");
        }
    }

}
