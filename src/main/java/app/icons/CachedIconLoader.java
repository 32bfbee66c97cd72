package app.icons;

/**
 * Three-entry memory cache in front of a single store, with no fallback.
 */
public class CachedIconLoader {
  private static final String TAG = "CachedIconLoader";
  
  private TaskQueue queue;
  private IconSource store;
  private CacheHandler handler;
  private SyncCache<String, Image> cache;
  
  public CachedIconLoader(TaskQueue queue, IconSource store) {
    this.queue = queue;
    
    this.cache = new SyncCache<String, Image>();
    cache.resize(3);
    
    this.store = store;
    this.handler = new CacheHandler();
  }

  public Image findIcon(String key, int dstW, int dstH, IconCallback callback) throws IconException {
    
    Image result = cache.getValue(key);
    // a size of 0 or less matches any cached size
    if (result == null || dstW > 0 && result.getWidth() != dstW || dstH > 0 && result.getHeight() != dstH) {
      Task2 task = new Task2(key, dstW, dstH, store, handler, callback);
      if (!queue.offer(task)) {
        throw new IconException();
      }
      // Null here means the icon, or null on failure, arrives through the callback.
      result = null;
    }
    TraceLog.debug(TAG, "findIcon " + key + " w=" + dstW + "ret=" + result);
    return result;
  }
  
  class CacheHandler implements TaskCallback {
    private CacheHandler() { }

    @Override
    public void onTaskDone(Task2 task, Image result) {
      if (result == null) {
        // Failures are not cached, so the next request tries again.
        task.callback.onIcon(task.key, null);
      } else {
        cache.putValue(task.key, result);
        task.callback.onIcon(task.key, result);
      }
    }
  }

}
