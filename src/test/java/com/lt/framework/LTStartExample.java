/*
 * Drives the whole app inside Robolectric, both as a script runner and as a toolkit for the other
 * tests. A static block copies System.out into printed, so anything the app prints toward Unity
 * can be searched later through printed() and reachedUnity. launch starts Splash, builds the
 * activity it asked for and feeds the consent dialog's answer back through onActivityResult. call
 * parses a script line, picks the matching static method on LTUnityCallNative and runs it on a
 * separate thread. Meanwhile idle pumps the main looper, so work the app posts to the UI thread
 * still runs.
 */
package com.lt.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.lanvanix.hsahc.Splash;
import com.lt.gameserver.LTGameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start example: runs the app on the Robolectric host and plays Unity's part.
 * mvn -B -ntp test -Dtest=LTStartExample -Dcalls=example/calls.txt [-Dagree=false]
 * launches Splash, follows it to LTUnityPlayerActivity, answers the agreement screen, then calls
 * the LTUnityCallNative method of each line of the calls file with its arguments, from the game's
 * own thread, and prints what it returns. What reaches Unity is printed by the UnityPlayer stand-in.
 * "${SERVER}" in a line stands for the address of the game's server stand-in that it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LTStartExample {
    // Everything printed, kept for the tests to read what reached Unity.
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static {
        final PrintStream out = System.out;
        try {
        // Every byte goes both to the real stdout and to printed. Writes and reads of printed hold
        // its lock, so a read always sees whole writes.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                // Single bytes take the array path, so both copies receive them.
                write(new byte[] {(byte) b}, 0, 1);
            }

            public void write(byte[] b, int off, int len) {
                out.write(b, off, len);
                synchronized (printed) {
                    printed.write(b, off, len);
                }
            }
        }, true, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected to run.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void run() throws Exception {
        LTGameServer server = new LTGameServer();
        try {
            // Consent is given unless -Dagree=false; any other value, or none at all, means agree.
            LTUnityPlayerActivity activity = launch(!"false".equals(System.getProperty("agree"))).get();
            // After a refusal the player activity is finishing, so no calls are made.
            if (activity.isFinishing()) {
                System.out.println("用户不同意隐私协议，游戏已关闭");
                return;
            }
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
                // The line is trimmed first, so an indented # line still counts as a comment.
                line = line.trim().replace("${SERVER}", server.address());
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                // Prints the return value; a void method prints null.
                System.out.println("< " + call(line));
            }
        } finally {
            // Stopped even when a call throws.
            server.stop();
        }
    }

    /**
     * Starts the app as Android does, from Splash, and answers the agreement screen when it shows.
     */
    static ActivityController<LTUnityPlayerActivity> launch(boolean agree) {
        synchronized (printed) {
            // printed starts empty at each launch, so any counts a test makes cover only this
            // launch.
            printed.reset();
        }
        // Static flags keep their values from any earlier launch in the same class loader, so they
        // are cleared here.
        LTGlobal.isPurchasing = false;
        LTGlobal.gotoActivity = false;
        LTGlobal.gotoUI = false;
        // setup runs create, start and resume; Splash's onCreate records the intent it started and
        // then finishes.
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        ActivityController<LTUnityPlayerActivity> controller =
                Robolectric.buildActivity(LTUnityPlayerActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        // null when the activity started nothing for a result; in that case no agreement screen is
        // answered.
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        if (request != null) {
            Activity agreement = Robolectric.buildActivity(LTUserAgreementActivity.class, request.intent).setup().get();
            // The click runs finishWithResult, and the idle below lets queued main-thread work
            // finish before the result is read.
            ShadowAlertDialog.getLatestAlertDialog()
                    .getButton(agree ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            idle(100);
            // Hands the agreement's result code and intent to the player activity's
            // onActivityResult.
            shadowOf(controller.get()).receiveResult(request.intent,
                    shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
        }
        shadowOf(splash).clearNextStartedActivities();
        return controller;
    }

    /**
     * Calls the LTUnityCallNative method that the line names with the line's arguments (int, float,
     * boolean, String; "a quoted string" may hold spaces), from the game's thread, while Android's
     * main thread runs what is posted to it.
     */
    static Object call(String line) throws Exception {
        List<String> words = new ArrayList<>();
        // Group 1 is a quoted string without its quotes, and group 2 is any run of non-spaces. For
        // example, enterGame 1001 5 "Big Player" gives enterGame, 1001, 5 and Big Player.
        Matcher matcher = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (matcher.find()) {
            words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        }
        // The first word names the method; an empty line would make remove(0) throw
        // IndexOutOfBoundsException.
        String name = words.remove(0);
        // Overloads are told apart only by their number of arguments. getMethods returns them in
        // no set order, so of two same-name methods with equal counts either may be picked.
        for (final Method method : LTUnityCallNative.class.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != words.size()) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            final Object[] args = new Object[types.length];
            for (int i = 0; i < args.length; i++) {
                String word = words.get(i);
                // E.g. purchase gem6 order-1 s1 6 against (String, String, String, int) gives
                // "gem6", "order-1", "s1", 6. Boolean.valueOf treats anything but true, in any
                // case, as false. A bad number throws NumberFormatException, and any other
                // parameter type receives the String.
                args[i] = types[i] == int.class ? Integer.valueOf(word)
                        : types[i] == float.class ? Float.valueOf(word)
                        : types[i] == boolean.class ? (Object) Boolean.valueOf(word) : word;
            }
            // invoke with a null target works only for static methods.
            FutureTask<Object> task = new FutureTask<>(() -> method.invoke(null, args));
            new Thread(task, "UnityMain").start();
            // Keeps the main looper running while the call is in progress, so anything the call
            // posts to it runs.
            while (!task.isDone()) {
                idle(10);
            }
            // Half a second more, for callbacks that were posted after the method returned.
            idle(500);
            // A failure inside the method comes back as an ExecutionException.
            return task.get();
        }
        throw new IllegalArgumentException("LTUnityCallNative has no " + name + " with " + words.size() + " arguments");
    }

    /**
     * Runs Android's main thread for about the given time.
     */
    static void idle(long millis) {
        // The do-while means even idle(0) runs the looper once. Each pass sleeps 5 ms, so idle(50)
        // is about ten passes.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Runs Android's main thread until the message has reached Unity, for five seconds at most.
     */
    static boolean reachedUnity(String message) {
        // 100 rounds of 50 ms make the five seconds. The message only has to be a prefix, so
        // PurchaseFailed(申请支付签名失败 matches however the reason ends.
        for (int i = 0; i < 100 && !printed().contains("UnitySendMessage LTNativeCallUnity." + message); i++) {
            idle(50);
        }
        // Checked once more, so a message that arrives during the last round still counts.
        return printed().contains("UnitySendMessage LTNativeCallUnity." + message);
    }

    static String printed() {
        synchronized (printed) {
            // Taken under the lock, so the text is a consistent snapshot.
            return printed.toString();
        }
    }
}
