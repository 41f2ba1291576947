/*
 * Holds the claims read from the signed-in player's token, together with the token itself.
 * JwtUtil.parseJwtPassport builds it, and callers such as DataHelper read fields from it. The
 * class stores whatever its setters are given and checks nothing, so any value, null included, is
 * kept as is.
 */
package account;

/**
 * The signed-in player, as JwtUtil.parseJwtPassport reads it from the stored JWT. String claims
 * that are absent stay null; age and guest (1 for a guest account) stay 0.
 */
public class Passport {
    /**
     * The raw token text that the other fields were read from.
     */
    private String jwt;
    private String uid;
    /**
     * The iat claim is kept as text, like exp, so a caller must parse both before comparing times.
     */
    private String iat;
    private String guid;
    private String appid;
    private String exp;
    private String vfp;
    private String identifier;
    private String provider;
    private String tapdbid;
    private int age;
    private int guest;
    private String idmd5;

    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getIat() {
        return iat;
    }

    public void setIat(String iat) {
        this.iat = iat;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public String getVfp() {
        return vfp;
    }

    public void setVfp(String vfp) {
        this.vfp = vfp;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getTapdbid() {
        return tapdbid;
    }

    public void setTapdbid(String tapdbid) {
        this.tapdbid = tapdbid;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * Compare with 1 to test for a guest. A value of 0 covers both a non-guest and a token without
     * the claim.
     */
    public int getGuest() {
        return guest;
    }

    public void setGuest(int guest) {
        this.guest = guest;
    }

    public String getIdmd5() {
        return idmd5;
    }

    public void setIdmd5(String idmd5) {
        this.idmd5 = idmd5;
    }
}
