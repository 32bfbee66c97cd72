/*
 * Static logger: when android.util.Log loads, lines go to it by reflection, otherwise to
 * System.out with ANSI colour codes. enter and exit push and pop tags on a shared scope stack,
 * whose depth sets the indentation of every later line. A null tag is replaced by the caller's
 * class and method, read from the stack trace at a depth fixed at class load. When file logging is
 * on, each line is also appended to a file opened on first use.
 */
package app.icons;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.LinkedList;

/**
 * Scoped logging to logcat (Android) or System.out, optionally copied to a log file.
 */
public class FileLog {

    /**
     * Stack-trace index of the code that called a public logging method: after
     * Thread.getStackTrace, log and that method comes the caller. Android uses an index one
     * deeper.
     */
    private static int plainDepth = 3;
    private static int androidDepth = 4;

    /**
     * Every public method and log() return at once when this is false.
     */
    private static boolean enabled = true;
    /**
     * Must be true for log() to copy each line into the log file.
     */
    private static boolean fileLogging = false;

    private static PrintStream fileStream;
    /**
     * Android Context on which logFile() invokes getCacheDir by reflection.
     */
    private static Object context;
    private static boolean androidAvailable;
    private static Class<?> logClass;

    private static int callerIndex;

    static {
        try {
            // forName throws when the class is absent, so the catch leaves androidAvailable false
            // and output goes to System.out.
            Class<?> lc = Class.forName("android.util.Log");
            if (lc != null) {
                androidAvailable = true;
                logClass = lc;
            }
        } catch (Exception e) {
            // not available -> just use System.out
        }

        if (androidAvailable) {
            // e.g. Android apps
            callerIndex = androidDepth;
        } else
            callerIndex = plainDepth;
    }

    //=================================================================================
    private static int indentLevel;

    //=================================================================================
    private final static char error = 'e';
    /**
     * These characters name android.util.Log methods looked up in logToAndroid, such as 'e' for
     * Log.e.
     */
    private final static char info = 'i';
    private final static char debug = 'd';
    /**
     * No Log method has this name, so logToAndroid swaps it for 'd' before the lookup.
     */
    private final static char verbose = 'u'; // logged as debug on Android


    //=================================================================================
    private static LinkedList<String> scopeStack = new LinkedList<>();

    //=================================================================================
    private static final String[] levelColors = {
        "\u001b[31m", "\u001b[31m", "\u001b[33m", "\u001b[32m", "\u001b[36m", "\u001b[37m"
    };

    //=================================================================================
    public static void enter(final String tag) {
        if (!enabled)
            return;

        // Logged before the push, so the entry arrow sits at the outer depth, level with the
        // matching exit arrow.
        log(tag, verbose, AUTO, "-->");
        // The push and the depth increment happen together under one lock, so the stack size and
        // indentLevel stay in step.
        synchronized (TraceLog.class) {
            scopeStack.addFirst(tag);
            indentLevel++;
        }
    }

    public static void exit() {
        if (!enabled)
            return;

        // Stays null when the stack is empty, and log() then derives the tag from the caller.
        String tag = null;
        synchronized (TraceLog.class) {
            // An unmatched exit leaves the depth alone, so indentLevel never drops below zero.
            if (scopeStack.size() > 0) {
                tag = scopeStack.removeFirst();
                indentLevel--;
            }
        }
        log(tag, verbose, AUTO, "<--");
    }

    //=================================================================================
    public static void verbose(String tag, String msg) {
        log(tag, verbose, AUTO, msg);
    }

    public static void error(String tag, String msg) {
        log(tag, error, AUTO, msg);
    }

    public static void info(String tag, String msg) {
        log(tag, info, AUTO, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, debug, AUTO, msg);
    }

    /**
     * Sentinel meaning "use the current scope depth"; every public method passes it.
     */
    public static final int AUTO = Integer.MIN_VALUE;
    private static void log(String tag, char level, int indent, String msg) {
        // Tags starting with '~' are suppressed
        if (!enabled || (tag!=null && tag.startsWith("~")))
            return;

        // AUTO or negative uses the depth as is, positive adds to it, and 0 stays flat. For
        // example, depth 2 with indent 1 gives 3.
        if (indent == AUTO || indent < 0)
            indent = indentLevel;
        else if (indent > 0)
            indent = indentLevel+indent;

        // For example, caller GestureDetector.onUp in package app.icons gives the tag
        // "GestureDetector:onUp".
        if (tag == null) {
            // Get caller tag, at currently fixed index given level of nesting to this call
            StackTraceElement ste = Thread.currentThread().getStackTrace()[callerIndex];
            String clsName = ste.getClassName();
            tag = clsName.substring(clsName.lastIndexOf('.') + 1) + ":" + ste.getMethodName();
        }

        if (!androidAvailable)
            System.out.println(indent(indent) + "\u001b[32m" + "[" + tag + "] " + "\u001b[0m" + msg);
        else
            logToAndroid(tag, level, indent, msg);

        // Copy to log file
        if (fileLogging) {
            // The file is opened once, in append mode, and then reused for all later lines.
            if (fileStream == null)
                try {
                    File file = logFile();
                    if (file != null)
                        fileStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(file,true)));
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            fileStream.println(indent(indent) + "[" + tag + "] " + msg);
            fileStream.flush();
        }
    }

    //=================================================================================
    private static void logToAndroid(String tag, char level, int indent, String msg) {
        try {
            if (level == verbose)
                level = debug;

            // Log's methods are static, so invoke gets a null target; the indentation goes into
            // the message because logcat has no depth field.
            logClass.getMethod("" + level, String.class, String.class).invoke(null, tag,  indent(indent) + msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Android the file lives in the cache directory of the stored context, and the method
     * returns null if reflection fails; elsewhere it uses a fixed path under /tmp.
     */
    private static File logFile() {
        if (androidAvailable) {
            /*
             * Cache directory of the Android context, looked up by reflection
             */
            try {
                Class<?> contextClass = Class.forName("android.content.Context");
                Class<?> environment = Class.forName("android.os.Environment");
                if (contextClass != null) {
                    Method getCacheDir = contextClass.getMethod("getCacheDir");
                    String musicDirectory = (String) environment.getField("DIRECTORY_MUSIC").get(environment);
                    File cacheDir = (File) getCacheDir.invoke(context);
                    return new File(cacheDir, "sqgy.log");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        } else {
            return new File("/tmp/sqgy.log");
        }
    }
    
    /**
     * Depths 0 to 3 come from the table; deeper levels repeat the level-1 string, so depth 5 gives
     * five copies of ".   ".
     */
    private static String indent(int indentLevel) {
        final String[] indents = {
            "",
            ".   ",
            ".   .   ",
            ".   .   .   "
        };
        
        // Stay flat?
        if (indentLevel < 0)
            return "";

        // Use precalculated indentation string /fast
        if (indentLevel < indents.length)
            return indents[indentLevel];

        // Not precalculated: calculate /slow
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i <= indentLevel; ++i)
            sb.append(indents[1]);
        return sb.toString();
    }
}
