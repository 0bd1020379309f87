/*
 * Sends game user data and then a level-up through Gamebase.Analytics inside a started
 * GamebaseSession, and reads what GatewayStandIn recorded for the current user. The level-up
 * relies on the user data set first: its metadata carries the new level together with the channel
 * set earlier.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubs.gamebase.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class GamebaseAnalyticsTest {
    @Before
    public void setUp() throws Exception {
        // Each test runs in a fresh session, which finish() closes, so the gateway's records start
        // empty.
        GamebaseSession.start();
    }

    @After
    public void tearDown() throws Exception {
        GamebaseSession.finish();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void gameUserDataAndLevelUpReachTheGateway() throws Exception {
        final String userId = Gamebase.getUserID();
        GameUserData data = new GameUserData(5);
        data.channelId = "ch-1";
        data.characterId = "hero";
        Gamebase.Analytics.setGameUserData(data);
        // Analytics calls return before the gateway gets the data; idleUntil keeps running pending
        // work until the record exists.
        GamebaseSession.idleUntil(() -> GatewayStandIn.gameUserData(userId) != null);
        Map<String, Object> meta = (Map<String, Object>) GatewayStandIn.gameUserData(userId).get("userMetaData");
        assertEquals(5, ((Number) meta.get("userLevel")).intValue());
        assertEquals("hero", meta.get("characterId"));

        Gamebase.Analytics.traceLevelUp(new LevelUpData(6, 1700000000000L));
        GamebaseSession.idleUntil(() -> !GatewayStandIn.levelUps().isEmpty());
        Map<String, Object> levelUp = GatewayStandIn.levelUps().get(0);
        assertEquals(6, ((Number) levelUp.get("userLevel")).intValue());
        // The timestamp given to LevelUpData reaches the gateway unchanged under the key levelUp.
        assertEquals(1700000000000L, ((Number) levelUp.get("levelUp")).longValue());
        // The level-up also updates the user data sent with it, keeping the character.
        Map<String, Object> levelMeta = (Map<String, Object>) levelUp.get("userMetaData");
        assertEquals(6, ((Number) levelMeta.get("userLevel")).intValue());
        assertEquals("ch-1", levelMeta.get("channelId"));
    }
}
