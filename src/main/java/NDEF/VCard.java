package NDEF;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Container for the vCard sections; each nested type renders its own properties through
 * getFormattedString, and the pieces are joined outside this class.
 */
public class VCard {
	
	/**
	 * This holds all types of addresses that can be denoted in a record
	 * @note Unknown ids are looked up as HOME
	 */
	public static enum ADDRESS_TYPE {
		/**
		 * Each id is a distinct power of two, so several types could be OR-ed together, but the
		 * lookup below matches exact values only.
		 */
		DOMESTIC((byte) 0x01),
		INTERNATIONAL((byte) 0x02),
		POSTAL((byte) 0x04),
		PARCEL((byte) 0x08),
		HOME((byte) 0x10),
		WORK((byte) 0x20),
		PREFERRED((byte) 0x40);
		
		private byte byteId = 0;
		
		private ADDRESS_TYPE(final byte byteId) {
			this.byteId = byteId;
		}
		
		/**
		 * All ids are positive bytes, so widening to int keeps the same value.
		 */
		public int getAddressType() {
			return this.byteId;
		}
		/**
		 * Get the ADDRESS_TYPE member by Id
		 * @param byteAddressType
		 * @return ADDRESS_TYPE
		 */
		public static ADDRESS_TYPE getKeyNameAddressType(final byte byteAddressType) {
			for (ADDRESS_TYPE addressType : ADDRESS_TYPE.values()) {
				if (addressType.byteId == byteAddressType) {
					return addressType;
				}
			}
			return HOME;
		}
	}
	
	/**
	 * This holds all types of email addresses that can be denoted in a record
	 */
	public static enum EMAIL_TYPE {
		INTERNET((byte) 0x01),
		X400((byte) 0x02),
		PREFERRED((byte) 0x04);
		
		private byte id = 0;
		
		private EMAIL_TYPE(final byte byteId) {
			id = byteId;
		}

		public int getEmailType() {
			return id;
		}
	}
	
	/**
	 * This holds all types of telephone numbers/formats that can be denoted in a record
	 * @note Unknown ids are looked up as HOME
	 */
	public static enum TELEPHONE_NUMBER_TYPE {
		/**
		 * These ids run one to fourteen and are not bit flags, so each value names exactly one
		 * type.
		 */
		HOME((byte) 0x01),
		MSG((byte) 0x02),
		WORK((byte) 0x03),
		PREFERRED((byte) 0x04),
		VOICE((byte) 0x05),
		FAX((byte) 0x06),
		CELL((byte) 0x07),
		VIDEO((byte) 0x08),
		PAGER((byte) 0x09),
		BBS((byte) 0x0A),
		MODEM((byte) 0x0B),
		CAR((byte) 0x0C),
		ISDN((byte) 0x0D),
		PCS((byte) 0x0E);
		
		private byte id = 0;
		
		private TELEPHONE_NUMBER_TYPE(final byte byteId) {
			id = byteId;
		}

		public int getTelephoneNumberType() {
			return id;
		}
		/**
		 * Get the Telephone Number Type member by Id
		 * @param byteTelephoneNumberType
		 * @return TELEPHONE_NUMBER_TYPE
		 */
		public static TELEPHONE_NUMBER_TYPE getKeyNameTelephoneNumberType(final byte byteTelephoneNumberType) {
			for (TELEPHONE_NUMBER_TYPE telephoneNumberType : TELEPHONE_NUMBER_TYPE.values()) {
				if (telephoneNumberType.id == byteTelephoneNumberType) {
					return telephoneNumberType;
				}
			}
			return HOME;
		}
	}
	
	/**
	 * A subdivision of the vCard object in which information regarding the identity of the party that the vCard describes
	 */
	public static class IdentificationType {
		
		private String _formattedName = "";
		private String _givenName = "";
		private String _additionalName = "";
		private String _familyName = "";
		private String _nickName = "";
		private String _honorificPrefix = "";
		private String _honorificSuffix = "";
		private Date _birthdate = null;
		
		/**
		 * A one-line name - the way in which the name is meant to be displayed
		 */
		public String getFormattedName() {
			return _formattedName;
		}
		public void setFormattedName(final String value) {
			_formattedName = value;
		}
		
		/**
		 * It is a name which is placed or given to (in addition to) one's family name
		 */
		public String getGivenName() {
			return _givenName;
		}
		public void setGivenName(final String value) {
			_givenName = value;
		}
		
		/**
		 * It is any additional name which a person may assume, usually placed between the name and surname
		 */
		public String getAdditionalName() {
			return _additionalName;
		}
		public void setAdditionalName(final String value) {
			_additionalName = value;
		}
		
		/**
		 * It is the name which a person gives to their children in common with the other members of their family,
		 * as distinguished from their given name
		 */
		public String getFamilyName() {
			return _familyName;
		}
		public void setFamilyName(final String value) {
			_familyName = value;
		}
		
		/**
		 * It is the name we give to someone by which they are better known or to differentiate from a similarly
		 * named person
		 */
		public String getNickName() {
			return _nickName;
		}
		public void setNickName(final String value) {
			_nickName = value;
		}
		
		/**
		 * It is an honorific or title
		 */
		public String getHonorificPrefix() {
			return _honorificPrefix;
		}
		public void setHonorificPrefix(final String value) {
			_honorificPrefix = value;
		}

		/**
		 * It is an honorific suffix
		 */
		public String getHonorificSuffix() {
			return _honorificSuffix;
		}
		public void setHonorificSuffix(String value) {
			_honorificSuffix = value;
		}
		
		/**
		 * The birthdate of the concerned party
		 */
		public Date getBirthDate() {
			return _birthdate;
		}
		public void setBirthDate(final Date value) {
			_birthdate = value;
		}
		
		/**
		 * <strong>Product specific method to return a fully-formatted identification object to be appended to the vCard</strong>
		 * @return String holding the formatted identification object to be appended to the final vCard
		 */
		public String getFormattedString() {
			String formattedString = "";
			
			if (!getFormattedName().trim().isEmpty()) {
				formattedString += "FN:" + escapeString(getFormattedName()) + "\r\n";
			}

			// N is built from the family, given and additional names
			formattedString += "N:";
			formattedString += escapeString(getFamilyName());
			formattedString += ";" + escapeString(getGivenName());
			formattedString += ";" + escapeString(getAdditionalName());
			
			return formattedString;
		}
		
		/**
		 * Product-specific method to load a filled set of identification data
		 * @param data An array of bytes holding the data
		 */
		public void loadData(final byte[] data) {
			loadData(new String(data, StandardCharsets.UTF_8));
		}
		/**
		 * Product-specific method to load a filled set of identification data
		 * @param dataAsString The data as string
		 */
		public void loadData(final String dataAsString) {
			String tempString = "";
			
			// Properties are expected to be separated by CRLF; a line ending in a bare LF stays
			// inside the previous property.
			final String []vCardProperties = dataAsString.split("\r\n");
			
			for (final String property : vCardProperties) {
				if (!property.isEmpty()) {
					tempString = property;
					tempString = tempString.trim();
					tempString = tempString.replaceAll("[\n\r\0]", "");
					
					if (tempString.toLowerCase().startsWith("fn:")) {
						setFormattedName(tempString.substring(3));
					} else if (tempString.toLowerCase().startsWith("n:")) {
						// Family, given and additional names, split where a semicolon is not escaped
						final String []names = tempString.substring(2).split("(?<!\\\\);", -1);
						setFamilyName(names[0]);
						if (names.length > 1) setGivenName(names[1]);
						if (names.length > 2) setAdditionalName(names[2]);
					}
				}
			}
		}
	}
	
	/**
	 * A subdivision of the vCard object in which information regarding <strong>organizational context</strong>
	 * of the party that the vCard describes
	 */
	public static class OrganizationalType {
		
		private String _title = "";
		private String _organizationName = "";
		private String _role = "";
		private String _agent = "";
		private List <String>_organizatinalUnit = new ArrayList <String>();
		
		/**
		 * Corresponds to the organizational context of the described party
		 */
		public String getTitle() {
			return _title;
		}
		public void setTitle(final String value) {
			_title = value;
		}
		
		/**
		 * Refers to an organization entity to which the described entity is associated with
		 */
		public String getOrganizationName() {
			return _organizationName;
		}
		public void setOrganizationName(final String value) {
			_organizationName = value;
		}
		
		/**
		 * It describes the role of the described entity in the context of an organization entity
		 */
		public String getRole() {
			return _role;
		}
		public void setRole(final String value) {
			_role = value;
		}
		
		/**
		 * The agent of the described entity, written as a text value
		 */
		public String getAgent() {
			return _agent;
		}
		public void setAgent(final String value) {
			_agent = value;
		}
		
		/**
		 * It is the name of a sub-organization of the organization defined, eg division, department, group, project
		 */
		public List<String> getOrganizatinalUnit() {
			// This returns the live list, so adding to it has the same effect as
			// addOrganizationalUnit.
			return _organizatinalUnit;
		}
		
		/**
		 * It is the name of a sub-organization of the organization defined, eg division, department, group, project
		 * @param value List of sub-organization names
		 */
		public void setOrganizatinalUnit(final List<String> value) {
			// The given list is stored as it is, not copied, so later changes to it by the caller
			// show up in the output.
			this._organizatinalUnit = value;
		}
		
		/**
		 * Add a sub-organization to the populated list
		 * @param organizationalUnit Name of organization sub-unit to be added
		 */
		public void addOrganizationalUnit(final String organizationalUnit) {
			_organizatinalUnit.add(organizationalUnit);
		}
		
		/**
		 * <strong>Product specific method to return a fully-formatted organizational object to be appended to the vCard</strong>
		 * @return String holding the formatted organizational object to be appended to the final vCard
		 */
		public String getFormattedString() {
			String formattedString = "";
			
			formattedString = "TITLE:" + escapeString(this.getTitle());
			formattedString += "\r\nROLE:" + escapeString(this.getRole());
			formattedString += "\r\nORG:" + escapeString(this.getOrganizationName());
			
			// Add sub-units separated with semi-colons
			for (int i = 0; i < this.getOrganizatinalUnit().size(); i++) {
				formattedString += ";" + escapeString(this.getOrganizatinalUnit().get(i));
			}
			
			// AGENT is written only when the agent text is non-blank after trimming.
			if (!this.getAgent().trim().isEmpty()) {
				formattedString += "\r\nAGENT;VALUE=text:" + this.getAgent();
			}
			
			return formattedString;
		}
	}
	
	/**
	 * A subdivision of the vCard object in which information regarding the addressing of the party that the vCard describes
	 */
	public static class AddressingType {
		
		private String _poBoxNumber = "";
		private String _extendedAddress = "";
		private String _streetAddress = "";
		private String _locality = "";
		private String _region = "";
		private String _postalCode = "";
		private String _country = "";
		private String _label = "";
		private List<ADDRESS_TYPE> _labelType = new ArrayList<ADDRESS_TYPE>();
		private List<ADDRESS_TYPE> _addressType = new ArrayList<ADDRESS_TYPE>();
		
		/**
		 * The post office number of the address
		 */
		public String getPoBoxNumber() {
			return _poBoxNumber;
		}
		public void setPoBoxNumber(final String value) {
			_poBoxNumber = value;
		}
		
		/**
		 * The extended address
		 */
		public String getExtendedAddress() {
			return _extendedAddress;
		}
		public void setExtendedAddress(final String value) {
			_extendedAddress = value;
		}
		
		/**
		 * The street and house number of the address
		 */
		public String getStreetAddress() {
			return _streetAddress;
		}
		public void setStreetAddress(final String value) {
			_streetAddress = value;
		}
		
		/**
		 * The locality (eg city) of the address
		 */
		public String getLocality() {
			return _locality;
		}
		public void setLocality(final String value) {
			_locality = value;
		}
		
		/**
		 * The region (eg state or province) of the address
		 */
		public String getRegion() {
			return _region;
		}
		public void setRegion(final String value) {
			_region = value;
		}
		
		/**
		 * The postal code of the address
		 */
		public String getPostalCode() {
			return _postalCode;
		}
		public void setPostalCode(final String value) {
			_postalCode = value;
		}
		
		/**
		 * The country of the address
		 */
		public String getCountry() {
			return _country;
		}
		public void setCountry(final String value) {
			_country = value;
		}
		
		/**
		 * The address label to be printed
		 */
		public String getLabel() {
			return _label;
		}
		public void setLabel(final String value) {
			_label = value;
		}
		
		/**
		 * The address types of the label (allowed: address type flags)
		 */
		public List<ADDRESS_TYPE> getLabelType() {
			return _labelType;
		}
		public void setLabelType(final List<ADDRESS_TYPE> value) {
			_labelType = value;
		}
		
		/**
		 * The address types of the address (allowed: address type flags)
		 */
		public List<ADDRESS_TYPE> getAddressType() {
			return _addressType;
		}
		public void setAddressType(final List<ADDRESS_TYPE> value) {
			_addressType = value;
		}
		
		/**
		 * Add an address type that will compose in the [TYPE] field of LABEL
		 */
		public void addLabelType(final ADDRESS_TYPE addType) {
			_labelType.add(addType);
		}
		
		/**
		 * Add an address type to the address type list
		 */
		public void addAddressType(final ADDRESS_TYPE addType) {
			_addressType.add(addType);
		}
		
		/**
		 * <strong>Product specific method to return a fully-formatted addressing object to be appended to the vCard</strong>
		 * @return String holding the formatted addressing object to be appended to the final vCard
		 */
		public String getFormattedString() {
			
			String separator = ";"; // Separator between the address fields
			String formattedString = "";
			
			// ADR is always written with seven fields and six separators, so an address with every
			// field empty becomes "ADR:;;;;;;".
			formattedString = "ADR";
			
			// The address types go in the [TYPE] field, joined with commas as for LABEL below
			for (int i = 0; i < this.getAddressType().size(); i++) {
				formattedString += (i == 0 ? ";TYPE=" : ",") + getAddressTypeAsString(this.getAddressType().get(i));
			}
			formattedString += ":" + escapeString(this.getPoBoxNumber());
			formattedString += separator + escapeString(this.getExtendedAddress());
			formattedString += separator + escapeString(this.getStreetAddress());
			formattedString += separator + escapeString(this.getLocality());
			formattedString += separator + escapeString(this.getRegion());
			formattedString += separator + escapeString(this.getPostalCode());
			formattedString += separator + escapeString(this.getCountry());
			
			// The LABEL property follows the address
			if (!this.getLabel().isEmpty()) {
				formattedString += "\r\nLABEL";
				
				if (this.getLabelType().size() > 0) {
					formattedString += ";TYPE=";
					// Types are joined with commas and no trailing comma. For example, [HOME,
					// WORK] gives "LABEL;TYPE=home,work:<label>".
					for (int i = 0; i < this.getLabelType().size(); i++) {
						formattedString += getAddressTypeAsString(this.getLabelType().get(i));
						if ((i + 1) < this.getLabelType().size()) {
							formattedString += ",";
						}
					}
				}
				formattedString += ":";
				formattedString += escapeString(this.getLabel());
			}
			return formattedString;
		}
		/**
		 * Get an address type/tag as a valid string
		 * @param addType The enum member/type of address
		 * @return The address type expressed as a String
		 */
		private String getAddressTypeAsString(final ADDRESS_TYPE addType) {
			// Every ADDRESS_TYPE member is covered here; the default only runs if a new member is
			// added without a case.
			switch (addType) {
				case DOMESTIC:
					return "dom";
				case INTERNATIONAL:
					return "intl";
				case POSTAL:
					return "postal";
				case PARCEL:
					return "parcel";
				case HOME:
					return "home";
				case WORK:
					return "work";
				case PREFERRED:
					return "pref";
				default:
					return "home";
			}
		}
	}
	
	/**
	 * A subdivision of the vCard object in which telecommunications info of the described entity is described
	 * @attention Additional email/telecommunication addresses are to be inserted as individual
	 * telecommunications objects in this vCard
	 */
	public static class TelecommunicationType {
		
		private String _telephoneNumber = "";
		private String _emailAddress = "";
		private String _mailerName = "";
		private List<TELEPHONE_NUMBER_TYPE> _telephoneNumberType = new ArrayList<TELEPHONE_NUMBER_TYPE>();
		private List<EMAIL_TYPE> _emailType = new ArrayList<EMAIL_TYPE>();

		/**
		 * The telephone number of the described party
		 */
		public String getTelephoneNumber() {
			return _telephoneNumber;
		}
		public void setTelephoneNumber(final String value) {
			_telephoneNumber = value;
		}
		
		/**
		 * The email address of the described party
		 */
		public String getEmailAddress() {
			return _emailAddress;
		}
		public void setEmailAddress(final String value) {
			_emailAddress = value;
		}
		
		/**
		 * The name/special function of the mailer application
		 */
		public String getMailerName() {
			return _mailerName;
		}
		public void setMailerName(final String value) {
			_mailerName = value;
		}
		
		/**
		 * The telephone number type of this telephone number (allowed: telephone number type tags/values)<br />
		 * e.g (HOME, MSG, etc)
		 */
		public List<TELEPHONE_NUMBER_TYPE> getTelephoneNumberType() {
			return _telephoneNumberType;
		}
		public void setTelephoneNumberType(final List<TELEPHONE_NUMBER_TYPE> value) {
			this._telephoneNumberType = value;
		}
		
		/**
		 * The email address type of this telecommunication object (allowed: email address type tags/values) e.g Internet, X400, etc
		 */
		public List<EMAIL_TYPE> getEmailType() {
			return _emailType;
		}
		public void setEmailType(List<EMAIL_TYPE> value) {
			_emailType = value;
		}
		/**
		 * Add a telephone number type that will enclose the TYPE list attribute of TEL, unless already present
		 * @param TelType The telephone number type to add
		 */
		public void addTelephoneNumberType(TELEPHONE_NUMBER_TYPE TelType) {
			// Duplicates are ignored, so adding VOICE to a new object leaves a single "voice". The
			// setter does not apply this check.
			if (this._telephoneNumberType.contains(TelType)) {
				return;
			}
			this._telephoneNumberType.add(TelType);
		}
		/**
		 * Add an email address type that will enclose the TYPE list attribute of EMAIL, unless already present
		 * @param emailType The email type to add
		 */
		public void addEmailType(EMAIL_TYPE emailType) {
			if (this._emailType.contains(emailType)) {
				return;
			}
			this._emailType.add(emailType);
		}
		
		/**
		 * A new object starts with VOICE and INTERNET already listed, so the TYPE lists are never
		 * empty unless a setter replaces them.
		 */
		public TelecommunicationType() {
			this._telephoneNumberType.add(TELEPHONE_NUMBER_TYPE.VOICE);
			this._emailType.add(EMAIL_TYPE.INTERNET);
		}
		
		public String getFormattedString() {
			String formattedString = "";
			
			// TEL is written only when the number is non-blank after trimming. The same rule
			// applies to EMAIL below.
			if (!this.getTelephoneNumber().trim().isEmpty()) {
				// Then add the telephone number property
				formattedString += "TEL;";
	
				// Insert the TYPE tag
				formattedString += "TYPE=";
				
				// Add all the constraint [TYPE] parameters defined, in case more than one is present
				for (int i = 0; i < this.getTelephoneNumberType().size(); i++) {
					// For example, types [VOICE, CELL] with number "123" give
					// "TEL;TYPE=voice,cell:123".
					formattedString += getTelphoneNumberTypeAsString(this.getTelephoneNumberType().get(i));
					if ((i + 1) < this.getTelephoneNumberType().size()) {
						formattedString += ",";
					}
				}
				formattedString += ":" + this.getTelephoneNumber();
			}
			
			if (!this.getEmailAddress().trim().isEmpty()) {
				// Then add the Email address property
				formattedString += "\r\nEMAIL;";
				// Now append the TYPE separated by commas as in the loop for Telephones above
				formattedString += "TYPE=";
				
				// Add all the constraint [TYPE] parameters defined, in case more than one is present
				for (int i = 0; i < this.getEmailType().size(); i++) {
					formattedString += getEmailTypeAsString(this.getEmailType().get(i));
					if ((i + 1) < this.getEmailType().size()) {
						formattedString += ",";
					}
				}
				// Now append the rest
				formattedString += ":" + this.getEmailAddress();
			}

			// Add the optional MAILER tag with the corresponding mailer name string
			if (!this.getMailerName().isEmpty()) {
				formattedString += "\r\nMAILER:" + this.getMailerName();
			}
			
			return formattedString;
		}
		/**
		 * Get the telephone number type as a string
		 * @param TelNrType An enum-typed telephone number tag/id
		 * @return A string holding the actual type tag that is to be appended to the [TYPE] field of "TEL"
		 */
		private String getTelphoneNumberTypeAsString(final TELEPHONE_NUMBER_TYPE TelNrType) {
			// This covers every TELEPHONE_NUMBER_TYPE member; the default maps to "voice" to match
			// the constructor's default type.
			switch (TelNrType) {
				case HOME:
					return "home";
				case MSG:
					return "msg";
				case WORK:
					return "work";
				case PREFERRED:
					return "pref";
				case VOICE:
					return "voice";
				case FAX:
					return "fax";
				case CELL:
					return "cell";
				case VIDEO:
					return "video";
				case PAGER:
					return "pager";
				case BBS:
					return "bbs";
				case MODEM:
					return "modem";
				case CAR:
					return "car";
				case ISDN:
					return "isdn";
				case PCS:
					return "pcs";
				default:
					return "voice";
			}
		}
		/**
		 * Get the type of an email address expressed as a string
		 * @param E_type The type of email
		 * @return A string containing the email type tag/id to be appended to the corresponding [TYPE] field
		 */
		private String getEmailTypeAsString(final EMAIL_TYPE E_type) {
			// The default maps to "internet" to match the constructor's default email type.
			switch (E_type) {
				case INTERNET:
					return "internet";
				case X400:
					return "x400";
				case PREFERRED:
					return "pref";
				default:
					return "internet";
			}
		}
	}
	
	/**
	 * A subdivision of the vCard object in which explanatory info of the described entity is described<br /><br />
	 * As an important note, only the URL attribute is incorporated
	 */
	public static class ExplanatoryType {
		private String _url = "";
		
		/**
		 * The URL to look to for specific details pertaining to this vCard
		 */
		public String getUrl() {
			return _url;
		}
		public void setUrl(final String value) {
			_url = value;
		}
		/**
		 * 
		 * @return String holding the formatted explanatory object properties to be appended to the vCard
		 */
		public String getFormattedString() {
			String formattedString = "";
			
			formattedString = "URL:" + getUrl();
			
			return formattedString;
		}
	}
	
	/**
	 * Escape/sanitize a string that is to be added to the vCard message -- commas and semicolons are escaped by default
	 * @param text The text that is to be escaped by backslash
	 * @return String sanitized to be compatible with the vCard specification
	 */
	public static String escapeString(final String text) {
		// Commas and semicolons separate vCard values and components, so they are escaped by
		// default. Backslashes themselves are left as they are.
		return escapeString(text, new char[]{',', ';'});
	}
	/**
	 * Escape or sanitize the text (eg message body) where the user must specify which characters
	 * that must be escaped using the backslash character
	 * @param text The text that contains characters that need to be backslash-escaped
	 * @param CharactersToBeEscaped An array of characters that needs to be escaped in such text
	 * @return <b>The sanitized string as a correctly escaped string for vCard</b>
	 */
	public static String escapeString(final String text, final char []CharactersToBeEscaped) {
		
		String parsedString = "";
		String tempString = "";
		
		if (text == "") {
			return text;
		}
		
		// With a null or empty set of characters there is nothing to escape, so the text is
		// returned unchanged.
		if ((CharactersToBeEscaped == null) || (CharactersToBeEscaped.length < 1)) {
			return text;
		}
		
		parsedString = text;
		
		// Iterate the array
		for (int c = 0; c < CharactersToBeEscaped.length; c++) {
			tempString = parsedString;
			
			// Now iterate through the string
			for (int iIdx = 0; iIdx < tempString.length(); iIdx++) {
				// After inserting, iIdx points at the backslash. Stepping it here and then again
				// in the loop skips past the escaped character, so that character is never matched
				// twice.
				if (tempString.charAt(iIdx) == CharactersToBeEscaped[c]) {
					// Escape the character
					StringBuilder sbuffer = new StringBuilder(tempString);
					sbuffer.insert(iIdx, "\\");
					tempString = sbuffer.toString();
					// Skip the inserted backslash; the loop step skips the escaped character
					iIdx++;
				}
			}
			// Now set the edited string to be stored as the parsed string
			parsedString = tempString;
		}
		return parsedString;
	}
}
