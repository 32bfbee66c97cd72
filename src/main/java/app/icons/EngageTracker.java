package app.icons;

// states: 0 none, 1 wait afree, 2 afree, 3 wait pun, 4 pun
public class EngageTracker {
  private static final String TAG = "EngageTracker";
  public interface Clock {
    long now();
  }
  
  /**
   * The defaults apply until applySettings is called.
   */
  private EngageSettings settings = new EngageSettings();
  private ClickLog clicks = new ClickLog();
  private Clock clock;
  
  public EngageTracker(Clock clock) {
    // A null clock falls back to wall-clock milliseconds.
    this.clock = (clock != null) ? clock : new Clock() {
      @Override
      public long now() {
        return System.currentTimeMillis();
      }
    };
  }
  
  public void clear() {
    clicks.clicks.clear();
  }
  
  public void applySettings(EngageSettings settings) {
    this.settings = settings;
    trimClicks();
  }

  public ClickLog getClicks() {
    return clicks;
  }
  
  public void setClicks(ClickLog clicks) {
    this.clicks = clicks;
  }

  /**
   * Clicks are ignored while a punishment is pending or active (states 3 and 4).
   */
  public void recordClick() {
    
    int state = currentState();
    if (state != 3 && state != 4)  {
      ClickRecord click = new ClickRecord();
      click.beginTime = clock.now();
      clicks.clicks.add(click);

      // Keeps at most maxEngage+1 clicks, enough to test the burst rule in currentState.
      while (clicks.clicks.size() > settings.maxEngage +1)
        clicks.clicks.removeFirst();
    }
  }

  public void endClick() {
    if (clicks.clicks.size() > 0) {
      ClickRecord lastClick = clicks.clicks.getLast();
      long now = clock.now();
      // Only an open click is closed, and only once time has passed its start; otherwise the
      // record stays as is and an error is logged.
      if (lastClick.endTime == -1 && now > lastClick.beginTime) {
        lastClick.endTime = now;
      } else {
        FileLog.error(TAG, "time inconsistant");
      }
    } else {
      FileLog.error(TAG, "list empty");
    }
  }
  
    
  public int currentState() {
    int state = 0;
    
    long now = clock.now();
    
    // Burst rule: more than maxEngage kept clicks whose first and last begin times lie within
    // engageInterval seconds. With the defaults, that is 4 clicks within 60 s.
    if (clicks.clicks.size() > settings.maxEngage) {
      
      long first = clicks.clicks.getFirst().beginTime;
      long last = clicks.clicks.getLast().beginTime;
      if (last - first <= settings.engageInterval *1000) {
        // Once now passes w[1], the state falls through to the reward check.
        long[] w = engageWindow(last);
        if (now < w[0])
          state = 3;
        else if (w[0] <= now && now < w[1])
          state = 4;
      }
    }
    if (state == 0) {
      // Scans newest first. The first finished click of at least viewSec seconds whose reward
      // window has not ended gives state 1 or 2. A click ending at T rewards from T+300 s to T+300
      // s+12 h.
      for (int i=clicks.clicks.size()-1; i>=0; i--) {
        ClickRecord rec = clicks.clicks.get(i);
        if (rec.endTime != -1 && rec.endTime - rec.beginTime >= settings.viewSec *1000) {
          long[] w = rewardWindow(rec.endTime);
          if (now < w[0]) {
            state = 1;
            break;
          } else if (w[0] <= now && now < w[1]) {
            state = 2;
            break;
          }
        }
      }
    }
    
    return state;
  }
  
  public String dump() {
    StringBuffer buf = new StringBuffer();
    
    buf.append("items=" + clicks.clicks.size() + "\n");
    for (int i=0; i<clicks.clicks.size(); i++) {
      ClickRecord rec = clicks.clicks.get(i);
      buf.append("" + (i+1) + ". " + TimeFormat.formatTime(rec.beginTime) + "->" + (rec.endTime == -1 ? "-1" : TimeFormat.formatTime(rec.endTime)) + "\n");
    }
    buf.append("\n");
    int state = currentState();
    buf.append("state=" + stateName(state) + "\n");
    String begin = "-";
    String end = "-";
    if (state == 4 || state == 3) {
      long[] range = engageWindow(clicks.clicks.getLast().beginTime);
      begin = TimeFormat.formatDateTime(range[0]);
      end = TimeFormat.formatDateTime(range[1]);
    } else if (state == 2 || state == 1) {
      // The newest finished click whose reward window has not ended, as in currentState.
      long endTime = -1;
      for (ClickRecord rec : clicks.clicks)
        if (rec.endTime != -1 && rec.endTime - rec.beginTime >= settings.viewSec *1000 && clock.now() < rewardWindow(rec.endTime)[1])
          endTime = rec.endTime;
      long[] range = rewardWindow(endTime);
      begin = TimeFormat.formatDateTime(range[0]);
      end = TimeFormat.formatDateTime(range[1]);
    }

    buf.append("begin=" + begin + "\n");
    buf.append("end  =" + end + "\n");
    
    return buf.toString();
  }
  
  private void trimClicks() {
    while (clicks.clicks.size() > settings.maxEngage +1)
      clicks.clicks.removeFirst();
  }
  
  /**
   * Punishment starts rewWait seconds after the final click and lasts punDuration; the defaults
   * are 300 s, then 6 h.
   */
  private long[] engageWindow(long finalClick) {
    long[] win = new long[2];
    win[0] = finalClick + settings.rewWait *1000;
    win[1] = win[0] + settings.punDuration *1000;
    return win;
  }
  
  private long[] rewardWindow(long clickEnd) {
    long[] win = new long[2];
    win[0] = clickEnd + settings.rewWait *1000;
    win[1] = win[0] + settings.rewDuration *1000;
    return win;
  }
  
  private String stateName(int state) {
    String rec = "none";
    switch (state) {
    case 0:
      rec = "none";
      break;
    case 4:
      rec = "pun";
      break;
    case 2:
      rec = "afree";
      break;
    case 1:
      rec = "wait afree";
      break;
    case 3:
      rec = "wait pun";
      break;
    }
    return rec;
  }
  
}
