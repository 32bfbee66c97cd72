// Stand-in for the ads module's AdStatus: the current station, play state and service state.
package app.icons;

import app.RadioState.PlayState;
import app.RadioState.ServiceState;

public class AdStatus
{
    public String currentId;
    public PlayState playState;
    public ServiceState serviceState;
}
