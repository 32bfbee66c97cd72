/*
 * Carries one resolver's request for another, with fields set directly; task is returned as the
 * type, and the URL doubles as the argument.
 */
package app.icons;

import java.util.Properties;

/**
 * A request made by a resolver for another one: its task is the type the factory dispatches on.
 */
public class RedirectRequest implements ResolverRequest
{
	public String url = null;
	public Properties properties = null;
	/**
	 * Returned by getType(); null picks the default reader.
	 */
	public String task = null;
	
	@Override
	public String getUrl()
	{
		return url;
	}
	
	@Override
	public Properties getProperties()
	{
		return properties;
	}
	
	@Override
	public String getType()
	{
		return task;
	}
	
	/**
	 * A redirect has no argument of its own; its URL stands for it.
	 */
	@Override
	public String getArgument()
	{
		return url;
	}
}
