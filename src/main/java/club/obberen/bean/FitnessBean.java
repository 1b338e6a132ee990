/*
 * Mutable holder for one exercise in a workout: sets and reps, how far the user has got, rest
 * time, body part, name, and image and icon references.
 */
package club.obberen.bean;

public class FitnessBean {
    public int groupCount;//组数 3
    public int singleCount;//个数 30
    public int finishedGroup;//完成到第几组
    /**
     * The constructor does not set this, so it stays 0 until setRelaxTime is called.
     */
    public int relaxTime;
    public String part;//部位 胸部
    public String name;//名字 哑铃卧推
    /**
     * Neither image field is set by the constructor, so both stay null until their setters run.
     */
    public String imgBig;//大图
    public String imgSmall;//小图

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public int iconId;//icon

    /**
     * Fills every field except relaxTime, imgBig and imgSmall, with no range checks. For example,
     * (3, 30, 0, ...) describes three sets of thirty with none finished yet.
     */
    public FitnessBean(int groupCount, int singleCount, int finishedGroup, String part, String name, int iconId) {
        this.groupCount = groupCount;
        this.singleCount = singleCount;
        this.finishedGroup = finishedGroup;
        this.part = part;
        this.name = name;
        this.iconId = iconId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgSmall() {
        return imgSmall;
    }

    public void setImgSmall(String imgSmall) {
        this.imgSmall = imgSmall;
    }

    public String getImgBig() {
        return imgBig;
    }

    public void setImgBig(String imgBig) {
        this.imgBig = imgBig;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }


    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public int getSingleCount() {
        return singleCount;
    }

    public void setSingleCount(int singleCount) {
        this.singleCount = singleCount;
    }

    public int getFinishedGroup() {
        return finishedGroup;
    }

    public void setFinishedGroup(int finishedGroup) {
        this.finishedGroup = finishedGroup;
    }

    public int getRelaxTime() {
        return relaxTime;
    }

    public void setRelaxTime(int relaxTime) {
        this.relaxTime = relaxTime;
    }
}
