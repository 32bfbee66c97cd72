/*
 * Checked exception that carries an integer error code. getMessage puts a readable name, picked
 * from a fixed table by that code, in front of the reason. For example, code 4 with reason
 * "timeout" reads "IO: Connect 4: timeout".
 */
package app.icons;

public class AppException extends Exception {

    private static final String[] ERROR_NAMES = {
        "Undef 0",                 /*  0 */
        "Local: param 1",          /*  1 */
        "Local: Process 2",        /*  2 */
        "Local: Canceled 3",       /*  3 */
        "IO: Connect 4",           /*  4 */
        "IO: Protocol 5",          /*  5 */
        "Server: sys 6",           /*  6 */
        "Server: not found 7",     /*  7 */
        "Server: redirect 8",      /*  8 */
        "Local: post process 9"   /*  9 */
    };

    private int code = 0;

    public AppException(int code, String reason){
        super(reason);
        this.code = code;
    }

    public AppException(int code, String reason, Exception ex){
        super(reason, ex);
        this.code = code;
    }

    public String getErrorName(){
        // Codes outside the table, whether negative or 10 and up, fall back to entry 0 rather than
        // throwing.
        return code>=0 && code<ERROR_NAMES.length? ERROR_NAMES[code] : ERROR_NAMES[0];
    }

    @Override
    public String getMessage() {
        return getErrorName() + ": " + super.getMessage();
    }
}
