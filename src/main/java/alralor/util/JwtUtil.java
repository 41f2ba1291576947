/*
 * Builds a Passport from the JWT stored under "jwt" in LocalStore by Base64url-decoding its
 * payload segment and copying known claims into the passport. parseJwtPassport catches every
 * failure, such as a token with no second segment, bad Base64 or non-JSON text, and then returns
 * the passport as filled so far, possibly empty.
 */
package alralor.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import account.Passport;

public abstract class JwtUtil {
  /**
   * split takes a regex, hence the escaped dot; for a header.payload.signature token, index 1
   * picks the payload. An index past the last segment throws here and is caught only by the
   * caller.
   */
  private static String decodePart(String jwt, int partIndex){
    String payload = "";
    try {
      String[] parts =  jwt.split("\\.");
      String part = parts[partIndex];
      payload = base64Decode(part);
    } catch (UnsupportedEncodingException e) {
    }
    return payload;
  }

  private static String base64Decode(String str) throws UnsupportedEncodingException {
    byte[] bytes = Base64.decode(str, Base64.URL_SAFE);
    return new String(bytes, "UTF-8");
  }

  public static Passport parseJwtPassport() {
    Passport passport = new Passport();
    try {
			String jwt = LocalStore.get("jwt", "");
			PnLog.debug("AlraLor PnJwtUtil","jwt length: "+(jwt == null ? 0 : jwt.length()));
      // setJwt comes after parsing, so a payload that fails to parse leaves even the jwt field
      // unset.
      JSONObject payloadJson = new JSONObject(JwtUtil.decodePart(jwt, 1));
      PnLog.infoWhenEnabled("AlraLor PnJwtUtil","jwt passport json: "+payloadJson.toString());
      passport.setJwt(jwt);
      // Claims are copied only when present; getString also turns numeric claims such as iat or
      // exp into text.
      if (payloadJson.has("uid")){
        passport.setUid(payloadJson.getString("uid"));
      }
      if (payloadJson.has("iat")){
        passport.setIat(payloadJson.getString("iat"));
      }
      if (payloadJson.has("guid")){
        passport.setGuid(payloadJson.getString("guid"));
      }
      if (payloadJson.has("appid")){
        passport.setAppid(payloadJson.getString("appid"));
      }
      if (payloadJson.has("exp")){
        passport.setExp(payloadJson.getString("exp"));
      }
      if (payloadJson.has("vfp")){
        passport.setVfp(payloadJson.getString("vfp"));
      }
      if (payloadJson.has("identifier")){
        passport.setIdentifier(payloadJson.getString("identifier"));
      }
      if (payloadJson.has("provider")){
        passport.setProvider(payloadJson.getString("provider"));
      }

			if (payloadJson.has("tapdbid")) {
				passport.setTapdbid(payloadJson.getString("tapdbid"));
			}

      // age falls back from a JSON int to text parsed with Integer.parseInt. If both fail, or the
      // text is empty, age is 0.
      if (payloadJson.has("age")){
        int ageNum = 0;
        try{
          ageNum = payloadJson.getInt("age");
        }catch (Exception e2){
          try{
            String age = payloadJson.getString("age");
            if(!TextUtils.isEmpty(age)){
              ageNum = Integer.parseInt(age);
            }
          }catch (Exception e3){
            e3.printStackTrace();
          }
        }
        passport.setAge(ageNum);
      }
      // guest may be a number or a boolean, where true maps to 1 and false to 0. If it is neither,
      // getBoolean throws to the outer catch and idmd5 is not copied.
      if (payloadJson.has("guest")){
        try{
          passport.setGuest(payloadJson.getInt("guest"));
        }catch (Exception e2){
          PnLog.debug("AlraLor PnJwtUtil", "int类型解析guest发生类型异常,boolean类型解析");
          if(payloadJson.getBoolean("guest")){
            PnLog.debug("AlraLor PnJwtUtil", "guest: 1");
            passport.setGuest(1);
          }else{
            passport.setGuest(0);
              PnLog.debug("AlraLor PnJwtUtil", "guest: 0");
          }
        }
      }
      if (payloadJson.has("idmd5")){
        passport.setIdmd5(payloadJson.getString("idmd5"));
      }
    } catch (Exception e) {
      PnLog.error("AlraLor PnJwtUtil", "解析JWT异常！");
      e.printStackTrace();
    }
    return passport;
  }
}
