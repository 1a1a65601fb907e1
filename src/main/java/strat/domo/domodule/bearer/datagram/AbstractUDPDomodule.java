package strat.domo.domodule.bearer.datagram;

import java.net.InetAddress;

import strat.domo.domodule.api.bearer.BearerManager;
import strat.domo.domodule.api.domodule.Domodule;
import strat.domo.domodule.api.domodule.DomoduleId;

public abstract class AbstractUDPDomodule extends Domodule {

	public AbstractUDPDomodule(InetAddress address, int port, DomoduleId id, BearerManager bearerManager) {
		super(id, bearerManager);
		this.getMetaData().put(AbstractDatagramBearerManager.REMOTE_ADDRESS, address.getHostAddress());
		this.getMetaData().put(AbstractDatagramBearerManager.REMOTE_PORT, String.valueOf(port));
	}
}
