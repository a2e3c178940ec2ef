/*
 * Customer record for CreateCustomer: twelve string fields covering short name, salutation, names,
 * address, phone, mail, mobile and birthdate, plus an AGBConfirmation flag. The constructor fills
 * every field, and each string field can then be changed through a paired getter and setter, while
 * AGBConfirmation has none. Birthdate is held as a plain string, so no date format is checked
 * here.
 */
package com.selvonor.posbillmobile.app.request;

public class CreateCustomerData 
{

	private String Shortname;
	private String Salutation;
	private String Prename;
	private String Name1;
	private String Name2;
	private String Street;
	private String ZIP;
	private String City;
	private String Phone;
	private String Mail;
	private String Mobil;
	private String Birthdate;
	/**
	 * Only the constructor sets this flag; no getter or setter exposes it, so it cannot change
	 * after construction.
	 */
	private boolean AGBConfirmation;

	/**
	 * Arguments map to fields in declaration order.
	 */
	public CreateCustomerData(String Shortname, String Salutation, String Prename, String Name1, String Name2,
							String Street, String ZIP, String City, String Phone, String Mail, String Mobil,
							String Birthdate, boolean AGBConfirmation)
	{
		this.Shortname = Shortname;
		this.Salutation = Salutation;
		this.Prename = Prename;
		this.Name1 = Name1;
		this.Name2 = Name2;
		this.Street = Street;
		this.ZIP = ZIP;
		this.City = City;
		this.Phone = Phone;
		this.Mail = Mail;
		this.Mobil = Mobil;
		this.Birthdate = Birthdate;
		this.AGBConfirmation = AGBConfirmation;
	}

	public String getShortname()
	{
		return Shortname;
	}

	public void setShortname(String shortname)
	{
		Shortname = shortname;
	}

	public String getSalutation()
	{
		return Salutation;
	}

	public void setSalutation(String salutation)
	{
		Salutation = salutation;
	}

	public String getPrename()
	{
		return Prename;
	}

	public void setPrename(String prename)
	{
		Prename = prename;
	}

	public String getName1()
	{
		return Name1;
	}

	public void setName1(String name1)
	{
		Name1 = name1;
	}

	public String getName2()
	{
		return Name2;
	}

	public void setName2(String name2)
	{
		Name2 = name2;
	}

	public String getStreet()
	{
		return Street;
	}

	public void setStreet(String street)
	{
		Street = street;
	}

	public String getZIP()
	{
		return ZIP;
	}

	/**
	 * The parameter shares the field's name, so this. is needed to assign the field rather than
	 * the parameter itself.
	 */
	public void setZIP(String ZIP)
	{
		this.ZIP = ZIP;
	}

	public String getCity()
	{
		return City;
	}

	public void setCity(String city)
	{
		City = city;
	}

	public String getPhone()
	{
		return Phone;
	}

	public void setPhone(String phone)
	{
		Phone = phone;
	}

	public String getMail()
	{
		return Mail;
	}

	public void setMail(String mail)
	{
		Mail = mail;
	}

	public String getMobil()
	{
		return Mobil;
	}

	public void setMobil(String mobil)
	{
		Mobil = mobil;
	}

	public String getBirthdate()
	{
		return Birthdate;
	}

	public void setBirthdate(String birthdate)
	{
		Birthdate = birthdate;
	}

}
