/*
 * A Domodule reached over UDP: it stores the device's numeric IP address and port as strings under
 * remote.address and remote.port, the same key names the datagram bearer reads from message
 * metadata.
 */
package strat.domo.domodule.bearer.datagram;

import java.net.InetAddress;

import strat.domo.domodule.api.bearer.BearerManager;
import strat.domo.domodule.api.domodule.Domodule;
import strat.domo.domodule.api.domodule.DomoduleId;

public abstract class AbstractUDPDomodule extends Domodule {

	public AbstractUDPDomodule(InetAddress address, int port, DomoduleId id, BearerManager bearerManager) {
		super(id, bearerManager);
		this.getMetaData().put("remote.address", address.getHostAddress());
		this.getMetaData().put("remote.port", String.valueOf(port));
	}
}
