package app.icons;

import java.io.File;

/**
 * Builds the memory store, a file cache under the app directory and a network source that writes
 * into saveDir.
 */
public class IconService {
  private static final String TAG = "IconService";
  
  private CachedIconLoader cache;
  private IconLoader loader;
  
  private IconLoader memoryLoader;
  private IconLoader cacheLoader;
  
  private IconSource memoryStore;
  private IconSource cacheStore;
  private IconSource networkSource;
  private TaskQueue priorityQueue;
  private TaskQueue workQueue;

  private File saveDir;
  private File errDir;
  private String[] urls;
  
  public IconService(File cacheDir) {
    File storage = new File(appDir(), "IconSvc");
    saveDir = new File(storage, "save");
    errDir = new File(storage, "err");
    urls = new String[] { "https://mirror.example/3201", "http://s1.mirror.example/3201" };
    // The directories must exist before the stores are built over them.
    saveDir.mkdirs();
    errDir.mkdirs();
    this.networkSource = new NetworkIconSource(saveDir, errDir, urls, 30);
    
    FileIconStore.Listener listener = new FileIconStore.Listener() {
      @Override
      public void onSaved(String fileName, int width) {
        try {
          // Saved icons are reloaded as squares; failures are ignored so saving itself is
          // unaffected.
          int height = width;
          networkSource.load(fileName, width, height);
        } catch (Exception ex) {
          // ignored
        }
      }
    };
    this.cacheStore = new FileIconStore(saveDir, listener);
    this.memoryStore = new MemoryIconStore();
    
    // All loaders share workQueue and priorityQueue, so their tasks compete for the same capacity.
    workQueue = new BoundedTaskQueue(10, 10);
    priorityQueue = new PriorityTaskQueue(Thread.MAX_PRIORITY);
    this.cacheLoader = new IconLoader(workQueue, priorityQueue, cacheStore, networkSource);
    this.memoryLoader = new IconLoader(workQueue, priorityQueue, memoryStore, null);
    this.cache = new CachedIconLoader(workQueue, memoryStore);
    // getLoader tries the file cache first and the network source second.
    this.loader = new IconLoader(workQueue, priorityQueue, cacheStore, networkSource);
    
  }

  public IconLoader getLoader() {
    return this.loader;
  }
  
  public CachedIconLoader getCache() {
    return this.cache;
  }
  
  /**
   * Both directories are emptied and then recreated so the stores keep working.
   */
  public void reset() {
    FileUtils.clearDir(saveDir);
    FileUtils.clearDir(errDir);
    saveDir.mkdirs();
    errDir.mkdirs();
  }
  
  private File appDir() {
    AppContext ctx = AppContext.getInstance();
    AppStorage data = ctx.getStorage();
    return data.getAppDir();
  }
  
}
