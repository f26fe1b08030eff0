/*
 * STAND-IN (stubs/game): the game's engine, as the start of the program. It launches MainActivity
 * under Robolectric and plays the game's part from the calls file named by -Dgame.calls, one call a
 * line, fields split on '|':
 *   NAME|arg|...               calls AndroidApiSdk's public static method NAME, as the engine does through JNI
 *   tap|positive|negative|neutral   taps that button of the dialog on screen
 *   pause, resume, stop, start, destroy   drive the activity
 *   network|none|mobile|wifi, sim|MCCMNC   set the device
 *   set|FIELD|VALUE            sets a public settings field of AndroidApiSdk
 * After each line it runs the UI thread and the SDK's worker threads until they are done, answers an
 * open store buy screen as the stand-in store does (cancelled), and prints what the game received,
 * the dialog on screen, a web page opened and any other activity started.
 * Run: mvn -q test -Dtest=GameHost -Dgame.calls=FILE
 */
package com.pelranor.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.pelranor.android.trivialdrivesample.util.IabHelper;
import com.pelranor.common.AndroidApiSdk;
import com.pelranor.singleby.MainActivity;
import com.pelranor.singleby.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class GameHost {
    private ActivityController<MainActivity> controller;
    private Dialog shownDialog;
    private Dialog shownWebPage;

    @Test
    public void play() throws Exception {
        String calls = System.getProperty("game.calls");
        if (calls == null) {
            throw new IllegalArgumentException("name the calls file: -Dgame.calls=FILE");
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        report();
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] f = line.trim().split("\\|", -1);
            switch (f[0]) {
                case "tap" -> tap(f[1]);
                case "pause" -> controller.pause();
                case "resume" -> controller.resume();
                case "stop" -> controller.stop();
                case "start" -> controller.restart();
                case "destroy" -> controller.destroy();
                case "network" -> network(f[1]);
                case "sim" -> shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(f[1]);
                case "set" -> set(f[1], f[2]);
                default -> call(f);
            }
            report();
        }
    }

    /** Runs the UI thread's queued and delayed work and waits for the SDK's worker threads, until all are done. */
    public static void settle() throws InterruptedException {
        while (true) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            boolean waited = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t != Thread.currentThread() && t.getName().startsWith("Thread-") && isSdkWorker(t)) {
                    t.join();
                    waited = true;
                }
            }
            if (!waited && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }

    // A thread that the SDK started: its run() is in our code, or it has only just started.
    private static boolean isSdkWorker(Thread t) {
        StackTraceElement[] stack = t.getStackTrace();
        if (!t.isAlive()) {
            return false;
        }
        for (StackTraceElement e : stack) {
            if (e.getClassName().startsWith("com.pelranor.")) {
                return true;
            }
        }
        return stack.length == 0;
    }

    private void report() throws InterruptedException {
        settle();
        Activity activity = controller.get();
        for (Intent sent; (sent = shadowOf(activity).getNextStartedActivity()) != null;) {
            if (IabHelper.ACTION_BUY.equals(sent.getAction())) {
                System.out.println("store buy screen for product " + sent.getStringExtra(IabHelper.ITEM_ID) + ": answered cancelled");
                shadowOf(activity).receiveResult(sent, Activity.RESULT_CANCELED, null);
                settle();
            } else {
                System.out.println("activity started: " + sent.toUri(0));
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
            shownDialog = dialog;
            System.out.println("dialog on screen: [" + shadowOf(dialog).getTitle() + "] " + shadowOf(dialog).getMessage()
                    + buttonText(dialog, DialogInterface.BUTTON_POSITIVE, "positive")
                    + buttonText(dialog, DialogInterface.BUTTON_NEUTRAL, "neutral")
                    + buttonText(dialog, DialogInterface.BUTTON_NEGATIVE, "negative"));
        }
        Dialog page = ShadowDialog.getLatestDialog();
        WebView web = page == null ? null : page.findViewById(R.id.webView);
        if (web != null && page.isShowing() && page != shownWebPage) {
            shownWebPage = page;
            System.out.println("web page opened: " + shadowOf(web).getLastLoadedUrl()
                    + " title " + ((TextView) page.findViewById(R.id.title)).getText());
        }
    }

    private static String buttonText(AlertDialog dialog, int which, String name) {
        Button button = dialog.getButton(which);
        return button == null || button.getText().length() == 0 ? "" : " {" + name + ": " + button.getText() + "}";
    }

    private static void tap(String which) {
        int button = switch (which) {
            case "positive" -> DialogInterface.BUTTON_POSITIVE;
            case "negative" -> DialogInterface.BUTTON_NEGATIVE;
            case "neutral" -> DialogInterface.BUTTON_NEUTRAL;
            default -> throw new IllegalArgumentException("no such button: " + which);
        };
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    private static void network(String kind) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(kind.equals("none") ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED,
                kind.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
                0, true, NetworkInfo.State.CONNECTED));
    }

    private static void set(String name, String value) throws ReflectiveOperationException {
        Field field = AndroidApiSdk.class.getField(name);
        field.set(null, parse(field.getType(), value));
    }

    private static void call(String[] f) throws ReflectiveOperationException {
        for (Method m : AndroidApiSdk.class.getMethods()) {
            if (m.getName().equals(f[0]) && Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == f.length - 1) {
                Object[] args = new Object[f.length - 1];
                for (int i = 0; i < args.length; i++) {
                    args[i] = parse(m.getParameterTypes()[i], f[i + 1]);
                }
                Object rt = m.invoke(null, args);
                System.out.println(f[0] + " returned " + (m.getReturnType() == void.class ? "(void)" : rt));
                return;
            }
        }
        throw new IllegalArgumentException("AndroidApiSdk has no public static " + f[0] + " with " + (f.length - 1) + " arguments");
    }

    private static Object parse(Class<?> type, String value) {
        if (type == int.class) {
            return Integer.parseInt(value);
        } else if (type == float.class) {
            return Float.parseFloat(value);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(value);
        }
        return value;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
