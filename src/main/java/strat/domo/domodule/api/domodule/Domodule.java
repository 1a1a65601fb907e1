/*
 * Base state for a remote device: an id and a bearer manager fixed at construction, a string
 * metadata map, and name, model, description and firmware fields that stay null until their
 * setters are called. getMetaData hands out the live map rather than a copy, so subclasses such as
 * AbstractUDPDomodule fill it by putting entries directly.
 */
package strat.domo.domodule.api.domodule;

import java.util.HashMap;
import java.util.Map;

import strat.domo.domodule.api.bearer.BearerManager;

public abstract class Domodule {

	private DomoduleId id;
	private BearerManager bearerManager;
	/**
	 * Starts empty and is changed in place through getMetaData, never replaced.
	 */
	private Map<String, String> metaData = new HashMap<String, String>();
	private String name;
	private String model;
	private String description;
	private String firmwareId;
	private String firmwareName;
	/**
	 * Boxed, so it reads null until setFirmwareVersion is called; IBoardExample then prints it as
	 * vnull.
	 */
	private Integer firmwareVersion;

	public Domodule(DomoduleId id, BearerManager bearerManager) {
		this.id = id;
		this.bearerManager = bearerManager;
	}

	public DomoduleId getId() {
		return this.id;
	}

	public BearerManager getBearerManager() {
		return this.bearerManager;
	}

	public Map<String, String> getMetaData() {
		return this.metaData;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModel() {
		return this.model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFirmwareId() {
		return this.firmwareId;
	}

	public void setFirmwareId(String firmwareId) {
		this.firmwareId = firmwareId;
	}

	public String getFirmwareName() {
		return this.firmwareName;
	}

	public void setFirmwareName(String firmwareName) {
		this.firmwareName = firmwareName;
	}

	public Integer getFirmwareVersion() {
		return this.firmwareVersion;
	}

	public void setFirmwareVersion(Integer firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}
}
