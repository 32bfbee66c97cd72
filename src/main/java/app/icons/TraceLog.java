package app.icons;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.LinkedList;

/**
 * Logging. Two purposes:
 * 1. "Log-like" logging with conventional info/debug/error methods and log levels.
 *    Most useful within methods.
 * 2. Indented "callstack-like" logging. Just mark methods, and debugging is shown in call context
 *    rather than strictly chronologically. Most useful across methods.
 *
 * These kinds of logging can be mixed.
 *
 * Notes:
 * When neither enter() nor exit() are called ever, the logging just becomes a simple conventional
 * "log-like" logging, which does by default use the logcat logging on Android.
 */
public class TraceLog {

    /**
     * Ordinal order matters: it indexes levelTags, levelColors, levelMethods and logMethods, and a
     * higher ordinal means more verbose. NONE at 0 maps to the "e" (error) method.
     */
    public enum LogLevel { NONE, ERROR, WARNING, INFO, DEBUG, VERBOSE }

    /**
     * Index in getStackTrace() of the frame that called the public API. Example: debug() -> log()
     * -> getStackTrace() puts the caller 3 frames down on a plain JVM. Each added wrapper method
     * shifts it by one.
     */
    private static int plainDepth = 3;
    /**
     * Android's stack trace holds one more leading frame than a plain JVM, so the caller sits one
     * index deeper.
     */
    private static int androidDepth = 4;

    private static boolean enabled = true;
    public static void setEnabled(boolean on) {
        enabled = on;
    }

    // Android's Log has:
    //     VERBOSE=2, DEBUG=3, INFO=4, WARN=5, ERROR=6, ASSERT=7
    private static final String[] levelTags = {
        "xx", "E|", "W|", "I|", "D|", "V|"
    };
    private static final String[] levelColors = {
        "\u001b[31m", "\u001b[31m", "\u001b[33m", "\u001b[32m", "\u001b[36m", "\u001b[37m"
    };
    private static final String[] levelMethods = {
            "e", "e", "w", "i", "d", "v"
    };

    // Indented levels
    private static final String[] indents = {
        "",
        "    ",
        "        ",
        "            "
    };

    //=================================================================================
    // Max level to log
    private static LogLevel minLevel = LogLevel.VERBOSE;

    //=================================================================================
    private static PrintStream out;

    // Android Log.x(tag, message) methods, looked up by reflection
    private static Method logMethods[] = new Method[levelMethods.length];

    /**
     * Set only when android.util.Log can be loaded. It selects logcat output over ANSI-colored
     * System.out.
     */
    private static boolean androidAvailable;

    private static int stackIndex;
    private static LinkedList<String> callStack;

    static {
        try {
            // Class.forName throws when the class is absent, so the catch below leaves
            // androidAvailable false.
            Class<?> lc = Class.forName("android.util.Log");
            if (lc != null) {
                androidAvailable = true;
                for (int i=0; i<logMethods.length; ++i)
                    logMethods[i] = lc.getMethod(levelMethods[i], String.class, String.class);
            }
        } catch (Exception e) {
            // not available -> just use System.out
        }

        if (androidAvailable) {
            // e.g. Android apps
            stackIndex = androidDepth;
        } else
            stackIndex = plainDepth;

        // Select PrintStream
       out = System.out;

       // One tag per open enter(), which may be null. An entry's index equals the depth returned
       // by that enter().
       callStack = new LinkedList<>();
    }


    //=================================================================================
    /**
     * Logs entering a scope; returns the depth to pass to exit().
     */
    public static int enter() {
        // Returns -1 while disabled. exit() then returns early and leaves the stack untouched.
        return enabled? logEnter(null, null, callerLocation()) : -1;
    }
    public static int enter(String tag) {
        return enabled? logEnter(tag, null, callerLocation()) : -1;
    }
    public static int enter(String tag, String msg) {
        return enabled? logEnter(tag, msg, callerLocation()) : -1;
    }
    /**
     * n is the depth before the push, so the returned token is this entry's index. Example: the
     * first enter() returns 0 and the next one returns 1.
     */
    private static int logEnter(String tag, String msg, String loc) {
        int n = callStack.size();
        callStack.add(tag);
        if (androidAvailable)
            emit("\n" + indent(n) + "-->" +
                    (tag!=null? (" (" + tag + ")") : " ()") +
                    (msg!=null?" " + msg : "") +
                    " [" + loc + "]");
        else
            emit("\n" + indent(n) + "-->" +
                    "\u001b[33m" + (tag!=null? (" (" + tag + ")") : " ()") + "\u001b[0m" +
                    (msg!=null?" " + msg : "") +
                    "\u001b[32m" + " [" + loc + "]" + "\u001b[0m");
        // The caller must hand this value back to exit() so that abandoned inner scopes can be
        // closed.
        return n;
    }

    public static void exit(int n) {
        if (!enabled)
            return;
        logExit(n, null, callerLocation());
    }
    public static void exit(int n, String msg) {
        if (!enabled)
            return;
        logExit(n, msg, callerLocation());
    }

    /**
     * n must be an index still in callStack. Otherwise remove(n) throws IndexOutOfBoundsException.
     * Example: with 3 entries, exit(0) first closes indexes 2 and 1, each marked "*", and then
     * closes index 0.
     */
    public static void logExit(int n, String msg, String loc) {
        // Are the entered calls abandoned? Cleanup first.
        if (n < callStack.size() - 1)
            while (n < callStack.size() - 1) {
                // The entry is popped before its depth is read, so each "*" line is indented at
                // that entry's own depth.
                String tag = callStack.removeLast();
                int i = callStack.size();
                if (androidAvailable)
                    emit("\n" + indent(i) + "<-- *" +
                            (tag!=null? ("(" + tag + ")") : "()"));
                else
                    emit("\n" + indent(i) + "<-- " +
                            "\u001b[33m" + "*" + (tag!=null? ("(" + tag + ")") : "()") + "\u001b[0m");
            }

        // Exit entered method
        String tag = callStack.remove(n);
        if (androidAvailable)
            emit("\n" + indent(n) + "<--" +
                    (tag != null ? " (" + tag + ")" : " ()") +
                    (msg!=null? " " + msg : "") +
                    " [" + loc + "]");
        else
            emit("\n" + indent(n) + "<--" +
                    "\u001b[33m" + (tag!=null ? " (" + tag + ")" : " ()") + "\u001b[0m" +
                    (msg!=null? " " + msg : "") +
                    "\u001b[32m" + " [" + loc + "]" + "\u001b[0m");
    }

    /**
     * Logs a line at the current call depth without changing callStack.
     */
    public static void mark(String msg) {
        if (!enabled)
            return;

        // Get caller triple, at current index
        StackTraceElement ste = Thread.currentThread().getStackTrace()[stackIndex-1];
        // mark() calls getStackTrace() directly, one frame shallower than the callerLocation()
        // path, hence stackIndex-1.
        String clsName = ste.getClassName();
        String loc = clsName.substring(clsName.lastIndexOf('.') + 1) + ":" +
                ste.getMethodName() +
                ":" + ste.getLineNumber();

        int n = callStack.size();
        if (androidAvailable)
            emit("\n" + indent(n) + "---" +
                    (msg!=null? " " + msg : "") +
                    " [" + loc + "] ");
        else
            emit("\n" + indent(n) + "---" +
                    (msg!=null? " " + msg : "") +
                    "\u001b[32m" + " [" + loc + "] " + "\u001b[0m");
    }

    /**
     * Frame depth: public method -> callerLocation() -> getStackTrace(). Calling this from any
     * deeper helper would report the wrong frame.
     */
    private static String callerLocation() {
        // Get caller location, at current index
        StackTraceElement ste = Thread.currentThread().getStackTrace()[stackIndex];
        String clsName = ste.getClassName();
        return clsName.substring(clsName.lastIndexOf('.') + 1) + ":" +
                ste.getMethodName() +
                ":" + ste.getLineNumber();
    }

    //=================================================================================
    public static void print(String msg) {
        emit(msg);
    }
    public static void info(String tag, String msg) {
        logWithTag(LogLevel.INFO, 0, tag, msg);
    }
    public static void markHere() {
        // An empty message still logs the caller's class:method tag, marking the spot.
        log(LogLevel.DEBUG, 0, "");
    }
    public static void debug(String msg) {
        log(LogLevel.DEBUG, 0, msg);
    }
    public static void debugIndented(int level, String msg) {
        log(LogLevel.DEBUG, level, msg);
    }
    public static void debug(String tag, String msg) {
        logWithTag(LogLevel.DEBUG, 0, tag, msg);
    }
    public static void error(String tag, String msg) {
        logWithTag(LogLevel.ERROR, 0, tag, msg);
    }

    //=================================================================================
    /**
     * Print normally
     */
    public static void printIndented(int level, String msg) {
        emit(indent(level) + msg);
    }

    /**
     * A negative depth gives no indent. Depths 0..3 come from the table, and deeper levels are
     * built each call at 4 spaces per level.
     */
    private static String indent(int depth) {
        // Stay flat?
        if (depth < 0)
            return "";

        // Use precalculated indentation string /fast
        if (depth < indents.length)
            return indents[depth];

        // Not precalculated: calculate /slow
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i <= depth; ++i)
            sb.append("    ");
        return sb.toString();
    }

    //=================================================================================
    /**
     * Print stuff, no tag.
     */
    private static void emit(String msg) {
        // Checked here as well, so print() and printIndented() also obey setEnabled().
        if (enabled)
            out.println(msg);
    }

    /**
     * Log stuff, tagged with the caller's class and method.
     */
    private static void log(LogLevel level, int indentLevel, String msg) {
        int il = level.ordinal();
        // Levels more verbose than minLevel are dropped. With minLevel VERBOSE, every level
        // passes.
        if (!enabled || il > minLevel.ordinal())
            return;

        // Get caller tag, at currently fixed index given level of nesting to this call
        StackTraceElement ste = Thread.currentThread().getStackTrace()[stackIndex];
        String clsName = ste.getClassName();
        String tag = clsName.substring(clsName.lastIndexOf('.') + 1) + ":" + ste.getMethodName();

        // Dispatch
        dispatch(il, indentLevel, tag, msg);
    }

    /**
     * Log stuff with the given tag.
     */
    private static void logWithTag(LogLevel level, int indentLevel, String tag, String msg) {
        int il = level.ordinal();
        if (!enabled || il > minLevel.ordinal())
            return;

        // Dispatch
        dispatch(il, indentLevel, tag, msg);
    }

    /**
     * il must be a LogLevel ordinal (0..5). On Android the indent goes inside the message, because
     * logcat prints the tag separately.
     */
    private static void dispatch(int il, int indentLevel, String tag, String msg) {
        if (androidAvailable)
            try {
                // level: 1=error...5=verbose
                logMethods[il].invoke(null, tag, indent(indentLevel) + msg);
            } catch (Exception e) {
                // Reflection failures are printed and swallowed, so a logging call does not throw
                // to its caller.
                e.printStackTrace();
            }
        else
            out.println(levelColors[il] + levelTags[il] + tag + "\u001b[0m" + indent(indentLevel) + "  " + msg);
    }
}
