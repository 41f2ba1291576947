/*
 * Tests small SDK rules. A stored JWT payload becomes a Passport. EventHelper tracks events once,
 * except "dup_" events, and keeps its history across instances. PnConfig falls back to defaults
 * and parses again after a failure. A system property read at provider start switches debug
 * logging. Timestamps parse in the default time zone, and broadcast actions get a package prefix.
 * Tests that change static state restore it.
 */
package alralor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.List;
import java.util.TimeZone;

import account.Passport;
import alralor.app.PnApplication;
import app.rewardads.EventHelper;
import testing.SdkTestCase;

public class CoreRulesTest extends SdkTestCase {

    @After
    public void quiet() {
        // The property test can turn this static flag on, so it is reset after every test.
        PnLog.debugEnabled = false;
    }

    private static String jwt(String payload) {
        // Builds a three-part token: a fixed first part, the URL-safe, unpadded, unwrapped Base64
        // of the payload, and a last part after a dot.
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return "eyJhbGciOiJIUzI1NiJ9." + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), flags) + ".sig";
    }

    @Test
    public void theStoredJwtIsReadIntoThePassport() {
        String token = jwt("{\"uid\":\"u1\",\"appid\":\"a1\",\"provider\":\"google\",\"age\":\"17\",\"guest\":true,\"idmd5\":\"m\"}");
        LocalStore.put("jwt", token);
        Passport passport = JwtUtil.parseJwtPassport();
        assertEquals(token, passport.getJwt());
        assertEquals("u1", passport.getUid());
        assertEquals("google", passport.getProvider());
        // The string "17" is read as the number 17, guest true becomes 1, and an absent exp stays
        // null.
        assertEquals(17, passport.getAge());
        assertEquals(1, passport.getGuest());
        assertNull(passport.getExp());

        LocalStore.put("jwt", "not-a-jwt");
        // A malformed token yields a Passport with null fields instead of an exception.
        Passport empty = JwtUtil.parseJwtPassport();
        assertNull(empty.getJwt());
        assertNull(empty.getUid());
    }

    @Test
    public void eventsAreTrackedOnceExceptDupAndTheHistoryIsKept() throws Exception {
        EventHelper events = EventHelper.getInstance();
        // track returns false the first time and true once the event was already tracked.
        assertFalse(events.track("first_login"));
        assertTrue(events.track("first_login"));
        // "dup_" events return false every time.
        assertFalse(events.track("dup_pay"));
        assertFalse(events.track("dup_pay"));
        setStatic(EventHelper.class, "instance", null);
        // A new instance still reports first_login as tracked, so the history outlives the
        // instance; the instance is cleared again afterwards for later tests.
        assertTrue(EventHelper.getInstance().track("first_login"));
        setStatic(EventHelper.class, "instance", null);
    }

    @Test
    public void configGivesTheValueOrTheDefaultAndIsReadAgainAfterAParseFailure() throws Exception {
        config("appid", "game-1");
        assertEquals("game-1", PnConfig.getConfig("appid"));
        assertEquals("none", PnConfig.getConfig("missing", "none"));

        PnApplication.configJson = null;
        LocalStore.put("localConfigJson", "{broken");
        // With no loaded config and a broken stored config, the default is returned and configJson
        // stays null, so the next call parses again and finds "game-2".
        assertEquals("none", PnConfig.getConfig("appid", "none"));
        assertNull(PnApplication.configJson);
        LocalStore.put("localConfigJson", "{\"appid\":\"game-2\"}");
        assertEquals("game-2", PnConfig.getConfig("appid", "none"));
    }

    @Test
    public void debugLoggingIsOnOnlyWhenThePropertyIsOneAtStart() {
        ShadowSystemProperties.override("debug.pnlog.output", "0");
        // The property is read only when the provider starts: "0" leaves debug off, and "1" turns
        // it on.
        startProvider(app);
        assertFalse(PnLog.debugEnabled);
        ShadowSystemProperties.override("debug.pnlog.output", "1");
        startProvider(app);
        assertTrue(PnLog.debugEnabled);
    }

    @Test
    public void timestampsAreParsedInTheDefaultZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // 2022-12-08 17:00:00 in UTC is 1670518800000 ms since the epoch.
            assertEquals(1670518800000L, DateUtil.parseTimestamp("2022-12-08 17:00:00", "yyyy-MM-dd HH:mm:ss"));
            DateUtil.parseTimestamp("08/12/2022", "yyyy-MM-dd HH:mm:ss");
            // Reached only if the mismatched input parsed; the expected ParseException skips it,
            // and the finally block restores the zone either way.
            throw new AssertionError("no ParseException");
        } catch (ParseException expected) {
            // unparseable input
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void broadcastActionsAreNamedWithinThePackage() throws Exception {
        // The sender is loaded by name and called reflectively. "refresh" must go out as
        // "com.pn.sdk.refresh", exactly once and with no target package set.
        Method send = Class.forName("com.pn.sdk.permissions.baselibrary.bridge.BroadcastSender").getMethod("sendBroadcastAction", Context.class, String.class);
        send.setAccessible(true);
        send.invoke(null, app, "refresh");
        List<Intent> sent = broadcasts("com.pn.sdk.refresh");
        assertEquals(1, sent.size());
        assertNull(sent.get(0).getPackage());
    }
}
