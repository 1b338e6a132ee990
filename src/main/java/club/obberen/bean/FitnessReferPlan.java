package club.obberen.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 参考计划bean：名称、简介、目标、难度、频率以及图片名（assets/fitness/{img}.png）
 */
@Entity
public class FitnessReferPlan {
    @Id(autoincrement = true)
    Long id;
    String name;            //计划名称
    String desc;            //计划简介
    String target;          //训练目标
    String level;           //难度
    String frequency;       //训练频率
    String img;             //图片名

    @Generated(hash = 127095964)
    public FitnessReferPlan(Long id, String name, String desc, String target, String level,
            String frequency, String img) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.target = target;
        this.level = level;
        this.frequency = frequency;
        this.img = img;
    }

    @Generated(hash = -429034899)
    public FitnessReferPlan() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTarget() {
        return this.target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getLevel() {
        return this.level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getFrequency() {
        return this.frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getImg() {
        return this.img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
