package com.selvonor.posbillmobile.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.selvonor.posbillmobile.app.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import posserver.PosServer;

/**
 * The program's start under Robolectric, its host here (run by StartMain): the POS server
 * stand-in comes up on PORT_NO 55056 (or -Dpos.port), the payment-terminal stand-in is bound for
 * the Renbeza client, the launcher runs, and on a fresh install
 * the settings connect to the server on this machine. Each reached screen is printed and saved
 * as target/start-N-Screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void start() throws Exception {
        PosServer server = new PosServer(Integer.getInteger("pos.port", 55056)).start();
        App.bindTerminal();
        try {
            Activity screen = App.start();
            show(1, screen);
            if (screen instanceof SettingsActivity) {
                ((EditText) screen.findViewById(R.id.etClientId)).setText("Tablet-1");
                ((EditText) screen.findViewById(R.id.etIpAddress)).setText("127.0.0.1");
                ((EditText) screen.findViewById(R.id.etPortNumber)).setText(String.valueOf(server.port()));
                screen.findViewById(R.id.connectToServer).performClick();
                App.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
                show(2, App.next(screen));
            }
        } finally {
            server.stop();
        }
    }

    private static void show(int step, Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-" + step + "-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached screen: " + screen.getClass().getSimpleName() + " (" + png + ")");
    }
}
