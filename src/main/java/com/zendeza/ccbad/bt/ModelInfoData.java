/*
 * Plain holder for a vehicle model's name, emission, gearbox and producing country. The fields are
 * public, so callers can read and write them directly or through the matching getters and setters.
 */
package com.zendeza.ccbad.bt;

public class ModelInfoData {
	public String Model;
    public String Emission;
    public String Gearbox;
    public String ProducingCountry;
	public String getEmission() {
		return Emission;
	}
	public void setEmission(String emission) {
		Emission = emission;
	}
	public String getGearbox() {
		return Gearbox;
	}
	public void setGearbox(String gearbox) {
		Gearbox = gearbox;
	}
	public String getModel() {
		return Model;
	}
	public void setModel(String model) {
		Model = model;
	}
	public String getProducingCountry() {
		return ProducingCountry;
	}
	public void setProducingCountry(String producingCountry) {
		ProducingCountry = producingCountry;
	}
    
    
    
}
