/*
 * prepare() may throw AppException; openStream then supplies the data as an InputStream.
 */
package app.icons;

import java.io.InputStream;

public interface Resource {
    void prepare() throws AppException;
    void release();

    InputStream openStream();
}
