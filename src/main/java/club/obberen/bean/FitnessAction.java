package club.obberen.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

import java.io.Serializable;

@Entity
public class FitnessAction implements Serializable {
    @Id(autoincrement = true)
    Long id;
    int actionUseTime;
    String icon;
    int unitType;
    int isNeedChangeSide;
    String name;
    String notice;
    String prepare;
    String process;
    String actionType;
    String targetMuscle;
    String tip;
    String bodyPart;
    String video;
    String bodyPartImg;
    public FitnessAction() {
    }

    @Override
    public String toString() {
        return "FitnessAction{" +
                "id=" + id +
                ", actionUseTime=" + actionUseTime +
                ", icon='" + icon + '\'' +
                ", unitType=" + unitType +
                ", isNeedChangeSide=" + isNeedChangeSide +
                ", name='" + name + '\'' +
                ", notice='" + notice + '\'' +
                ", prepare='" + prepare + '\'' +
                ", process='" + process + '\'' +
                ", actionType='" + actionType + '\'' +
                ", targetMuscle='" + targetMuscle + '\'' +
                ", tip='" + tip + '\'' +
                ", bodyPart='" + bodyPart + '\'' +
                ", video='" + video + '\'' +
                '}';
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Generated(hash = 537153464)
    public FitnessAction(Long id, int actionUseTime, String icon, int unitType,
            int isNeedChangeSide, String name, String notice, String prepare,
            String process, String actionType, String targetMuscle, String tip,
            String bodyPart, String video, String bodyPartImg, String bodyPartName) {
        this.id = id;
        this.actionUseTime = actionUseTime;
        this.icon = icon;
        this.unitType = unitType;
        this.isNeedChangeSide = isNeedChangeSide;
        this.name = name;
        this.notice = notice;
        this.prepare = prepare;
        this.process = process;
        this.actionType = actionType;
        this.targetMuscle = targetMuscle;
        this.tip = tip;
        this.bodyPart = bodyPart;
        this.video = video;
        this.bodyPartImg = bodyPartImg;
        this.bodyPartName = bodyPartName;
    }

    String bodyPartName;

    public String getBodyPartName() {
        return bodyPartName;
    }

    @Transient
    public boolean checked=false;
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FitnessAction that = (FitnessAction) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (icon != null ? !icon.equals(that.icon) : that.icon != null) return false;
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    public void setBodyPartName(String bodyPartName) {
        this.bodyPartName = bodyPartName;
    }

    public String getBodyPartImg() {
        return bodyPartImg;
    }

    public void setBodyPartImg(String bodyPartImg) {
        this.bodyPartImg = bodyPartImg;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getBodyPart() {
        return bodyPart;
    }

    public void setBodyPart(String bodyPart) {
        this.bodyPart = bodyPart;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getTargetMuscle() {
        return targetMuscle;
    }

    public void setTargetMuscle(String targetMuscle) {
        this.targetMuscle = targetMuscle;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public String getPrepare() {
        return prepare;
    }

    public void setPrepare(String prepare) {
        this.prepare = prepare;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsNeedChangeSide() {
        return isNeedChangeSide;
    }

    public void setIsNeedChangeSide(int isNeedChangeSide) {
        this.isNeedChangeSide = isNeedChangeSide;
    }

    public int getUnitType() {
        return unitType;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getActionUseTime() {
        return actionUseTime;
    }

    public void setActionUseTime(int actionUseTime) {
        this.actionUseTime = actionUseTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getChecked() {
        return this.checked;
    }

}
