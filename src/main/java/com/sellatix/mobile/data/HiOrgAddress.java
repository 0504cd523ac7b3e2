/*
 * Serializable value object for street, postal code and city. Every getter turns null into "", so
 * isEmpty, toString, equals and hashCode treat null and empty fields alike. toString puts the
 * street on its own line and the postal code and city together on the next one.
 */
package com.sellatix.mobile.data;

import java.io.Serializable;

public class HiOrgAddress implements Serializable {

    private static final long serialVersionUID = 1684130374130958466L;

    public HiOrgAddress() {}

    public HiOrgAddress(String streetAddress, String postalCode, String city) {
        this.streetAddress = streetAddress;
        // The postalCode argument is stored in the field read by getPostalCode and written by
        // setPlz.
        this.plz = postalCode;
        this.city = city;
    }

    private String streetAddress;

    public String getStreetAddress() { return (this.streetAddress == null ? "" : this.streetAddress); }
	
	public void setStreetAddress(String streetAddress){
		this.streetAddress = streetAddress;
	}

    private String plz;

    public String getPostalCode() {
        return this.plz == null ? "" : this.plz;
    }

    public void setPlz(String plz) {
        this.plz = plz;
    }

    private String city;

    public String getCity() { return (this.city == null ? "" : this.city); }
	
	public void setCity(String city){
		this.city = city;
	}
	
	public boolean isEmpty(){
        return ( getPostalCode().isEmpty() && getStreetAddress().isEmpty() && getCity().isEmpty() );
    }

	@Override
	public String toString() {
		// With street "S", postal code "P" and city "C" the result is "S\nP C". Only "C" gives
		// "C". Street and city without a postal code give "S\nC".
		StringBuilder sb = new StringBuilder();
		
		boolean isFirst = true;
		boolean plzAdded = false;
		if(!getStreetAddress().isEmpty()){
			sb.append(getStreetAddress());
			isFirst = false;
		}

		if(!getPostalCode().isEmpty()){
			if(isFirst){
				isFirst = false;
			}else{
				sb.append("\n");
			}
            sb.append(getPostalCode());
			plzAdded = true;
		}
		
		if(!getCity().isEmpty()){
			// PLZ und Ort stehen in derselben Zeile
			if(isFirst){
				isFirst = false;
			}else if(!plzAdded){
				sb.append("\n");
			}
			
			if(plzAdded){
				sb.append(" ");
			}
			
			sb.append(getCity());
		}
		
		return sb.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if(obj != null && obj instanceof HiOrgAddress){
            return (((HiOrgAddress) obj).getCity().equals(this.getCity()) && ((HiOrgAddress) obj).getStreetAddress().equals(this.getStreetAddress()) && ((HiOrgAddress) obj).getPostalCode().equals(this.getPostalCode()));
		}else{
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Combines the same three null-safe getters that equals compares, so equal addresses hash
		// alike.
		int result = getCity().hashCode();
		result = 31 * result + getStreetAddress().hashCode();
		result = 31 * result + getPostalCode().hashCode();
		return result;
	}
}
