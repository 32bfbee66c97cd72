/*
 * Builds the watch-page address for a video id, hands it to YoutubeReader and returns that
 * reader's result unchanged; call() runs it as a task.
 */
package app.icons;

public class YtoReader implements MetaReader
{
	private String videoId = null;
	
	@Override
	public Object call() throws Exception
	{
		return resolve();
	}
	
	public YtoReader(String videoId)
	{
		this.videoId = videoId;
	}
	
	/**
	 * Reads the watch page of the video id with the "yt" reader.
	 */
	public Metadata resolve() throws Exception
	{
		RedirectRequest req = new RedirectRequest();
		req.url = "https://www.youtube.com/watch?v=" + videoId;
		
		return new YoutubeReader(req).resolve();
	}
}
