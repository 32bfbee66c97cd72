/*
 * Two public text fields, set and read directly by callers.
 */
package app.icons;

public class ProgrammeInfo {
    public String title;
    public String subtitle;
}
