/*
 * Holds profile fields in package-private fields with no setters or constructor, so they can only
 * be filled by field-level population; toString prints every field, and the getters are read-only.
 */
package club.obberen.bean;

/**
 * 用户资料bean，由Gson从user/detail的返回结果解析得到（不存数据库）
 */
public class User {
    int uid;
    String email;
    String nickname;
    String selfDesc;
    String avatarUrl;
    int isEmailVerified;    //邮箱是否已验证：1为已验证

    @Override
    public String toString() {
        return "User{" +
                "uid=" + uid +
                ", email='" + email + '\'' +
                ", nickname='" + nickname + '\'' +
                ", selfDesc='" + selfDesc + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", isEmailVerified=" + isEmailVerified +
                '}';
    }

    public String getEmail() {
        return email;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSelfDesc() {
        return selfDesc;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Returns the raw int rather than a boolean, so callers must compare it with 1 to decide
     * whether the email is verified.
     */
    public int getIsEmailVerified() {
        return isEmailVerified;
    }
}
