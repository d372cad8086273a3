/*
 * Drives the whole example end to end on the JVM: a local server answers the SDK's calls,
 * GameActivity runs its lifecycle against it, and the run ends once the reward is verified and the
 * server has counted the expected events.
 */
package com.valvivio.gsdk.example;

import android.content.Intent;

import com.valvivio.gsdk.TestSupport;
import com.valvivio.gsdk.stub.GameServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example game under Robolectric, the Android host here: starts the stand-in game server,
 * then GameActivity, until the reward is granted, then closes the game.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {
    @Test
    public void run() throws Exception {
        GameServer server = new GameServer(0, 0, "", 1, List.of());
        server.start();
        Intent intent = new Intent().putExtra("port", server.getPort());
        // setup() takes the activity through create, start and resume, so onCreate sends init at
        // once to the server's port from the extra.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent).setup();
        TestSupport.waitFor(() -> GameActivity.rewarded);
        game.pause().stop().destroy();
        TestSupport.waitFor(() -> server.eventCount("ACTIVE_TIME") == 2);
        System.out.println("server: " + server.eventCount("ACTIVE_TIME") + " ACTIVE_TIME and "
                + server.eventCount("CHANNEL") + " CHANNEL events");
        server.stop();
    }
}
