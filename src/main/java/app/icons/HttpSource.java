package app.icons;

import java.io.IOException;
import java.util.Properties;

/**
 * A null transport selects the built-in HttpClient transport.
 */
public abstract class HttpSource {
  protected Transport transport;
  
  protected HttpSource(Transport transport) {
    this.transport = transport;
    if (this.transport == null)
      this.transport = new DefaultTransport();
  }
  
  public abstract FetchResult fetch() throws IOException, AppException;
  
  public static class Request {
    public String url;
    public Properties headers;
    /**
     * A negative value keeps the transport default.
     */
    public int timeout = -1;
    
    public Request() { }
    
    public Request(String url, Properties headers) {
      this.url = url;
      this.headers = headers;
    }
  }
  
  public interface Transport {
    byte[] send(Request req) throws IOException, AppException;
  }
  
  class DefaultTransport implements Transport {
    private DefaultTransport() { }

    @Override
    public byte[] send(Request req) throws IOException, AppException {
      Settings settings = new Settings(req.url);
      // The timeout, in seconds, is both the connect and the read timeout.
      if (req.timeout >= 0) settings.connectTimeout = settings.readTimeout = req.timeout;
      if (req.headers != null)
        settings.properties = new Properties(req.headers);
      else
        settings.properties = new Properties();
      settings.properties.setProperty("Connection", "close");
      return HttpClient.send(settings);
    }
  }
}
