package app.icons;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

/**
 * Loads the configuration file from a ConfigSource and refreshes it on a background thread, with
 * at most one refresh running at a time.
 */
public class ConfigFetcher {
  private static final String TAG = "ConfigFetcher";

  private String path;
  private ConfigSource source;
  private Object lock = new Object();
  private boolean fetching = false;
  
  public ConfigFetcher(String ctyCode, ConfigSource source) {
    // For example, code "de" gives "ads/de-ads".
    this.path = "ads/<CTYCODE>-ads".replace("<CTYCODE>", ctyCode);
    this.source = source;
  }
  
  public IconSourceConfig loadConfig() throws 
      IOException, InvalidKeyException, NoSuchAlgorithmException, 
      InvalidKeySpecException, NoSuchPaddingException, ScheduleException {
    IconSourceConfig ic = null;
    
    File cfgFile = source.fetch(path, -1L);
    
    // When the source yields no file, the result is null rather than an exception.
    if (cfgFile != null) {
      ic = parseFile(cfgFile);
    }
    
    return ic;
  }
  
  public void fetchInBackground() {
    // A call made while a fetch is running only logs; nothing is queued.
    if (tryStartFetch()) {
      FileLog.debug(TAG, "initiating fetch");
      Thread thr = new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            source.fetch(path, null);
            FileLog.debug(TAG, "fetch OK");
          } catch (NetException e) {
            FileLog.debug(TAG, "fetch error");
            e.printStackTrace();
          } finally {
            // Clearing the flag in finally lets a later call start again after any failure.
            finishFetch();
          }
        }
      });
      thr.start();
    } else {
      FileLog.debug(TAG, "already fetching");
    }
  }
 
  /**
   * The test and the set happen under one lock, so two callers cannot both start a fetch.
   */
  private boolean tryStartFetch() {
    synchronized (lock) {
      boolean started = false;
      if (!fetching) {
        started = true;
        fetching = true;
      }
      return started;
    }
  }

  private void finishFetch() {
    synchronized (lock) {
      fetching = false;
    }
  }  
  
  private IconSourceConfig parseFile(File file) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, ScheduleException {
    InputStream instr = null;
    IconSourceConfig ic = null;
    
    try {
      
      // The file is read through the stream built from CipherKeys, not as plain data.
      instr = StringDecoder.wrap(CipherKeys.keys(), new FileInputStream(file));
      ScheduleData readDoc = (ScheduleData)ObjectReader.read(instr);
      ic = new IconSourceConfig();
      ic.load(readDoc);
      TraceLog.debug(TAG, "readCfgN");
      // The loaded config is saved again so check() runs on it; any exception propagates after the
      // stream is closed.
      ic.save().check();
      TraceLog.print("");

    } finally {
      StreamUtils.closeQuietly(instr);
    }
    
    return ic;
  }
  
}
