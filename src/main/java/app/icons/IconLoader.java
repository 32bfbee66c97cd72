package app.icons;

/**
 * Tries store on the main queue first, then fallbackStore on the retry queue; hits are kept in a
 * resizable memory cache.
 */
public class IconLoader {
  private static final String TAG = "IconLoader";
  
  private TaskQueue queue;
  private TaskQueue retryQueue;
  private IconSource store;
  private IconSource fallbackStore;
  private StoreHandler storeHandler;
  private FallbackHandler fallbackHandler;
  private SyncCache<String, Image> iconCache = new SyncCache<String, Image>();
  
  public IconLoader(TaskQueue queue, TaskQueue retryQueue, IconSource store, IconSource fallbackStore) {
    this.queue = queue;
    this.retryQueue = retryQueue;
    this.store = store;
    this.fallbackStore = fallbackStore;
    this.storeHandler = new StoreHandler();
    this.fallbackHandler = new FallbackHandler();
  }
  
  public void ensureCapacity(int numIcons) {
    // The cache only grows; a smaller request keeps the current size.
    if (iconCache.size() < numIcons)
      iconCache.resize(numIcons);
  }
  
  public Image findIcon(String key, int dstW, IconCallback callback) throws IconException {
    
    Image result = iconCache.getValue(key);
    // Icons are square, with dstW used for both sides. A cached icon of another width is loaded
    // again, and the result then arrives through the callback.
    if (result == null || result.getWidth() != dstW) {
      Task2 task = new Task2(key, dstW, dstW, store, storeHandler, callback);
      if (!queue.offer(task)) {
        throw new IconException();
      }
      result = null;
    }
    TraceLog.debug(TAG, "findIcon " + key + " w=" + dstW + "ret=" + result);
    return result;
  }
  
  class StoreHandler implements TaskCallback {
    private StoreHandler() { }

    @Override
    public void onTaskDone(Task2 task, Image result) {
      if (result == null) {
        // not found locally: retry with the fallback source
        Task2 retryTask = new Task2(task.key, task.width, task.height, fallbackStore, fallbackHandler, task.callback);
        TraceLog.debug(TAG,"notify_iconJobCompleted xfer to remote q: " + task.key);
        // If the retry queue refuses the task, the callback is told at once that nothing was found.
        if (!retryQueue.offer(retryTask))
          task.callback.onIcon(task.key, null);
      } else {
        iconCache.putValue(task.key, result);
        task.callback.onIcon(task.key, result);
      }
    }
    
  }
  
  class FallbackHandler implements TaskCallback {
    private FallbackHandler() { }

    @Override
    public void onTaskDone(Task2 task, Image result) {
      if (result != null)
        iconCache.putValue(task.key, result);
      // Always notifies, with null when the fallback also found nothing.
      task.callback.onIcon(task.key, result);
    }
  }

}
