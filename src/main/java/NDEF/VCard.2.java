/*
 * Builds the text of vCard properties from separate holder classes for contact details, and reads
 * names back from such text. Each nested class keeps one group of values in fields that start as
 * empty strings or lists. Its getFormattedString joins them into property lines separated by
 * "\r\n", and the caller assembles the card from those pieces. Most values pass through the shared
 * escapeString, which puts a backslash before commas and semicolons. The enums give each type
 * parameter a byte id. IdentificationType.loadData fills FN and N back in from text that uses
 * "\r\n" line breaks.
 */
package NDEF;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VCard {

	/**
	 * The default set escapes commas first and then semicolons, e.g. "a,b;c" becomes "a\,b\;c".
	 */
	public static String escapeString(String text) {
		return escapeString(text, new char[] { ',', ';' });
	}

	// Prefixes every occurrence of the given characters with a backslash.
	public static String escapeString(String text, char[] characters) {
		// One pass is made per listed character over the result of the previous pass. Inserted
		// backslashes are not themselves targets, so characters are never escaped twice.
		String parsedString = "";
		String tempString = "";

		if (text == "")
			return text;

		if (characters == null || characters.length < 1)
			return text;

		parsedString = text;

		for (int c = 0; c < characters.length; c++) {
			tempString = parsedString;

			// The index is advanced by hand because the string grows as backslashes are inserted.
			for (int index = 0; index < tempString.length();) {
				if (tempString.charAt(index) == characters[c]) {
					tempString = new StringBuilder(tempString).insert(index,
							"\\").toString();
					// After the insert, the backslash sits at index and the matched character at
					// index + 1. Skipping both keeps the loop from finding the same character
					// again and inserting backslashes forever.
					index += 2;
				} else
					index++;
			}

			parsedString = tempString;
		}

		return parsedString;
	}

	static public class ExplanatoryType {
		private String _url = "";

		public String getUrl() {
			return _url;
		}

		public void setUrl(String value) {
			_url = value;
		}

		/**
		 * The URL is written as given, without escapeString.
		 */
		public String getFormattedString() {
			String formattedString = "";

			formattedString = "URL:" + getUrl();

			return formattedString;
		}
	}

	static public class TelecommunicationType {
		private String _telephoneNumber = "";
		private String _emailAddress = "";
		private String _mailerName = "";

		/**
		 * These lists are returned and replaced by reference, so a caller that changes a list from
		 * a getter changes later output too.
		 */
		private List<TELEPHONE_NUMBER_TYPE> _telephoneNumberType = new ArrayList<TELEPHONE_NUMBER_TYPE>();
		private List<EMAIL_TYPE> _emailType = new ArrayList<EMAIL_TYPE>();

		public String getTelephoneNumber() {
			return _telephoneNumber;
		}

		public void setTelephoneNumber(String value) {
			_telephoneNumber = value;
		}

		public String getEmailAddress() {
			return _emailAddress;
		}

		public void setEmailAddress(String value) {
			_emailAddress = value;
		}

		public String getMailerName() {
			return _mailerName;
		}

		public void setMailerName(String value) {
			_mailerName = value;
		}

		public List<TELEPHONE_NUMBER_TYPE> getTelephoneNumberType() {
			return _telephoneNumberType;
		}

		public void setTelephoneNumberType(List<TELEPHONE_NUMBER_TYPE> value) {
			_telephoneNumberType = value;
		}

		public List<EMAIL_TYPE> getEmailType() {
			return _emailType;
		}

		public void setEmailType(List<EMAIL_TYPE> value) {
			_emailType = value;
		}

		/**
		 * Duplicates are skipped, so each type name appears at most once through this method. A
		 * list passed to the setter is stored as it is.
		 */
		public void addTelephoneNumberType(TELEPHONE_NUMBER_TYPE telType) {
			if (_telephoneNumberType.contains(telType))
				return;

			_telephoneNumberType.add(telType);
		}

		public void addEmailType(EMAIL_TYPE emailType) {
			if (_emailType.contains(emailType))
				return;

			_emailType.add(emailType);
		}

		/**
		 * Seeding VOICE and INTERNET means an added type joins the default instead of replacing
		 * it. For example, addTelephoneNumberType(CELL) renders "TEL;TYPE=voice,cell:" followed by
		 * the number.
		 */
		public TelecommunicationType() {
			_telephoneNumberType.add(TELEPHONE_NUMBER_TYPE.VOICE);
			_emailType.add(EMAIL_TYPE.INTERNET);
		}

		/**
		 * Builds TEL, EMAIL and MAILER lines joined by "\r\n"; an EMAIL line starts with "\r\n" even
		 * when there is no TEL line before it. If a type list is empty the output still contains
		 * "TYPE=" followed directly by ":".
		 */
		public String getFormattedString() {
			String formattedString = "";

			// The trim check skips a blank or whitespace-only number. The number itself is
			// appended unescaped.
			if (!getTelephoneNumber().trim().isEmpty()) {
				formattedString += "TEL;";
				formattedString += "TYPE=";
				for (int i = 0; i < getTelephoneNumberType().size(); i++) {
					formattedString += getTelphoneNumberTypeAsString(getTelephoneNumberType().get(i));
					// The comma goes only between entries, so types [VOICE, FAX] give
					// "TYPE=voice,fax".
					if (i + 1 < getTelephoneNumberType().size())
						formattedString += ",";
				}
				formattedString += ":";
				formattedString += getTelephoneNumber();
			}
			if (!getEmailAddress().trim().isEmpty()) {
				formattedString += "\r\nEMAIL;";
				formattedString += "TYPE=";

				for (int i = 0; i < getEmailType().size(); i++) {
					formattedString += getEmailTypeAsString(getEmailType().get(i));
					if (i + 1 < getEmailType().size())
						formattedString += ",";
				}
				formattedString += ":";
				formattedString += getEmailAddress();
			}
			// Unlike the TEL and EMAIL checks, this one does not trim, so a mailer name made only
			// of spaces is still written.
			if (!"".equals(getMailerName()))
				formattedString += "\r\nMAILER:" + getMailerName();

			return formattedString;
		}

		private String getTelphoneNumberTypeAsString(
				TELEPHONE_NUMBER_TYPE telphoneNumberType) {

			// Every constant has its own case. The return after the switch is still required
			// because Java does not treat a switch statement as exhaustive for definite return.
			switch (telphoneNumberType) {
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
			}

			return "voice";
		}

		private String getEmailTypeAsString(EMAIL_TYPE emailType) {
			// Each of the three constants has a case, and the trailing return exists for the same
			// reason as in the telephone mapping.
			switch (emailType) {
			case INTERNET:
				return "internet";
			case X400:
				return "x400";
			case PREFERRED:
				return "pref";
			}

			return "internet";
		}
	}

	static public class AddressingType {
		private String _poBoxNumber = "";
		private String _extendedAddress = "";
		private String _streetAddress = "";
		private String _locality = "";
		private String _region = "";
		private String _postalCode = "";
		private String _country = "";
		private String _label = "";

		/**
		 * LABEL and ADR keep separate type lists, so a label can be tagged differently from the
		 * address.
		 */
		private List<ADDRESS_TYPE> _labelType = new ArrayList<ADDRESS_TYPE>();
		private List<ADDRESS_TYPE> _addressType = new ArrayList<ADDRESS_TYPE>();

		public String getPoBoxNumber() {
			return _poBoxNumber;
		}

		public void setPoBoxNumber(String value) {
			_poBoxNumber = value;
		}

		public String getExtendedAddress() {
			return _extendedAddress;
		}

		public void setExtendedAddress(String value) {
			_extendedAddress = value;
		}

		public String getStreetAddress() {
			return _streetAddress;
		}

		public void setStreetAddress(String value) {
			_streetAddress = value;
		}

		public String getLocality() {
			return _locality;
		}

		public void setLocality(String value) {
			_locality = value;
		}

		public String getRegion() {
			return _region;
		}

		public void setRegion(String value) {
			_region = value;
		}

		public String getPostalCode() {
			return _postalCode;
		}

		public void setPostalCode(String value) {
			_postalCode = value;
		}

		public String getCountry() {
			return _country;
		}

		public void setCountry(String value) {
			_country = value;
		}

		public String getLabel() {
			return _label;
		}

		public void setLabel(String value) {
			_label = value;
		}

		public List<ADDRESS_TYPE> getLabelType() {
			return _labelType;
		}

		public void setLabelType(List<ADDRESS_TYPE> value) {
			_labelType = value;
		}

		public List<ADDRESS_TYPE> getAddressType() {
			return _addressType;
		}

		public void setAddressType(List<ADDRESS_TYPE> value) {
			_addressType = value;
		}

		/**
		 * Unlike the telecommunication add methods, these do not check for duplicates, so adding
		 * HOME twice writes "home,home".
		 */
		public void addLabelType(ADDRESS_TYPE addType) {
			_labelType.add(addType);
		}

		public void addAddressType(ADDRESS_TYPE addType) {
			_addressType.add(addType);
		}

		/**
		 * Produces the seven address components separated by ';', so empty components still leave
		 * their separators, e.g. only a locality gives "ADR:;;;Town;;;". Components are escaped so
		 * an embedded ';' or ',' cannot be read as a separator.
		 */
		public String getFormattedString() {
			String separator = ";";
			String formattedString = "";

			// The address types go in the TYPE parameter, joined with commas as for LABEL below.
			formattedString = "ADR";
			// The first type opens ";TYPE=" and later ones are prefixed with ",". Types [HOME,
			// WORK] give "ADR;TYPE=home,work:", and no types give just "ADR:".
			for (int i = 0; i < getAddressType().size(); i++)
				formattedString += (i == 0 ? ";TYPE=" : ",") + getAddressTypeAsString(getAddressType().get(i));
			formattedString += ":";
			formattedString += escapeString(getPoBoxNumber());
			formattedString += separator;
			formattedString += escapeString(getExtendedAddress());
			formattedString += separator;
			formattedString += escapeString(getStreetAddress());
			formattedString += separator;
			formattedString += escapeString(getLocality());
			formattedString += separator;
			formattedString += escapeString(getRegion());
			formattedString += separator;
			formattedString += escapeString(getPostalCode());
			formattedString += separator;
			formattedString += escapeString(getCountry());

			// The label is written only when it is not exactly empty, and its type list is
			// rendered the same way as the ADR types.
			if (!"".equals(getLabel())) {
				formattedString += "\r\nLABEL;";

				if (getLabelType().size() > 0) {
					formattedString += "TYPE=";

					for (int i = 0; i < getLabelType().size(); i++) {
						formattedString += getAddressTypeAsString(getLabelType().get(i));
						if (i + 1 < getLabelType().size())
							formattedString += ",";
					}
					formattedString += ":";
				}

				formattedString += escapeString(getLabel());
			}

			return formattedString;
		}

		private String getAddressTypeAsString(ADDRESS_TYPE addType) {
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
			}

			return "home";
		}
	}

	public enum ADDRESS_TYPE {
		/**
		 * The ids are distinct powers of two, from 1 to 64.
		 */
		DOMESTIC((byte) 1), INTERNATIONAL((byte) 2), POSTAL((byte) 4), PARCEL(
				(byte) 8), HOME((byte) 16), WORK((byte) 32), PREFERRED((byte) 64);

		private byte byteId;

		private ADDRESS_TYPE(byte byteId) {
			this.byteId = byteId;
		}

		public int getAddressType() {
			return byteId;
		}

		/**
		 * The lookup matches one id exactly, so a combined value such as 3 (DOMESTIC plus
		 * INTERNATIONAL) or any unknown byte returns HOME.
		 */
		public static ADDRESS_TYPE getKeyNameAddressType(byte byteAddressType) {
			for (ADDRESS_TYPE addressType : ADDRESS_TYPE.values()) {
				if (addressType.byteId == byteAddressType)
					return addressType;
			}

			return ADDRESS_TYPE.HOME;
		}
	}

	public enum TELEPHONE_NUMBER_TYPE {
		/**
		 * Ids run from 1 to 14 in declaration order and are plain sequence numbers, not bit flags.
		 */
		HOME((byte) 0x1), MSG((byte) 0x2), WORK((byte) 0x3), PREFERRED(
				(byte) 0x4), VOICE((byte) 0x5), FAX((byte) 0x6), CELL(
				(byte) 0x7), VIDEO((byte) 0x8), PAGER((byte) 0x9), BBS(
				(byte) 0xA), MODEM((byte) 0xB), CAR((byte) 0xC), ISDN(
				(byte) 0xD), PCS((byte) 0xE);

		private byte id;

		private TELEPHONE_NUMBER_TYPE(byte byteId) {
			this.id = byteId;
		}

		public int getTelephoneNumberType() {
			return id;
		}

		/**
		 * A byte outside 1 to 14, such as 0, finds no match and falls back to HOME.
		 */
		public static TELEPHONE_NUMBER_TYPE getKeyNameTelephoneNumberType(
				byte byteTelephoneNumberType) {

			for (TELEPHONE_NUMBER_TYPE telephoneNumberType : TELEPHONE_NUMBER_TYPE
					.values()) {
				if (telephoneNumberType.id == byteTelephoneNumberType)
					return telephoneNumberType;
			}

			return TELEPHONE_NUMBER_TYPE.HOME;
		}
	}

	public enum EMAIL_TYPE {
		INTERNET((byte) 1), X400((byte) 2), PREFERRED((byte) 4);

		private byte id;

		private EMAIL_TYPE(byte byteId) {
			this.id = byteId;
		}

		public int getEmailType() {
			return id;
		}
	}

	static public class OrganizationalType {
		private String _title = "";
		private String _organizationName = "";
		private String _role = "";
		private String _agent = "";
		/**
		 * Units are stored in insertion order, which is the order they follow the organization
		 * name in ORG.
		 */
		private List<String> _organizatinalUnit = new ArrayList<String>();

		public String getTitle() {
			return _title;
		}

		public void setTitle(String value) {
			_title = value;
		}

		public String getOrganizationName() {
			return _organizationName;
		}

		public void setOrganizationName(String value) {
			_organizationName = value;
		}

		public String getRole() {
			return _role;
		}

		public void setRole(String value) {
			_role = value;
		}

		public String getAgent() {
			return _agent;
		}

		public void setAgent(String value) {
			_agent = value;
		}

		public List<String> getOrganizatinalUnit() {
			return _organizatinalUnit;
		}

		public void setOrganizatinalUnit(List<String> value) {
			_organizatinalUnit = value;
		}

		public void addOrganizationalUnit(String unitName) {
			_organizatinalUnit.add(unitName);
		}

		public String getFormattedString() {
			String formattedString = "";

			// TITLE, ROLE and ORG lines are always emitted, even when their values are empty, e.g.
			// "TITLE:\r\nROLE:\r\nORG:".
			formattedString = "TITLE:" + escapeString(getTitle());
			formattedString += "\r\nROLE:" + escapeString(getRole());

			formattedString += "\r\nORG:" + escapeString(getOrganizationName());

			// Each unit is escaped separately and joined with an unescaped ";". Organization
			// "Shop" with units ["Sales", "North"] gives "ORG:Shop;Sales;North".
			for (int i = 0; i < getOrganizatinalUnit().size(); i++) {
				formattedString += ";"
						+ escapeString(getOrganizatinalUnit().get(i));
			}

			// AGENT is written only when non-blank, and its text is not escaped.
			if (!getAgent().trim().isEmpty())
				formattedString += "\r\nAGENT;VALUE=text:" + getAgent();

			return formattedString;
		}
	}

	static public class IdentificationType {
		private String _formattedName = "";
		private String _givenName = "";
		private String _additionalName = "";
		private String _familyName = "";
		private String _nickName = "";
		private String _honorificPrefix = "";
		private String _honorificSuffix = "";
		/**
		 * The birth date is kept here but is not included in getFormattedString.
		 */
		private Date _birthdate = null;

		public String getFormattedName() {
			return _formattedName;
		}

		public void setFormattedName(String value) {
			_formattedName = value;
		}

		public String getGivenName() {
			return _givenName;
		}

		public void setGivenName(String value) {
			_givenName = value;
		}

		public String getAdditionalName() {
			return _additionalName;
		}

		public void setAdditionalName(String value) {
			_additionalName = value;
		}

		public String getFamilyName() {
			return _familyName;
		}

		public void setFamilyName(String value) {
			_familyName = value;
		}

		public String getNickName() {
			return _nickName;
		}

		public void setNickName(String value) {
			_nickName = value;
		}

		public String getHonorificPrefix() {
			return _honorificPrefix;
		}

		public void setHonorificPrefix(String value) {
			_honorificPrefix = value;
		}

		public String getHonorificSuffix() {
			return _honorificSuffix;
		}

		public void setHonorificSuffix(String value) {
			_honorificSuffix = value;
		}

		public Date getBirthDate() {
			return _birthdate;
		}

		public void setBirthDate(Date value) {
			_birthdate = value;
		}

		/**
		 * FN is written only when the formatted name is non-blank, on a line of its own before the
		 * "N:". The N value keeps only family, given and additional names in that order, escaped.
		 */
		public String getFormattedString() {
			String formattedString = "";
			String tempString = "";

			if (!getFormattedName().trim().isEmpty()) {
				tempString = escapeString(getFormattedName());
				formattedString += "FN:" + tempString + "\r\n";
			}
			formattedString += "N:";
			formattedString += escapeString(getFamilyName());
			formattedString += ";" + escapeString(getGivenName());
			formattedString += ";" + escapeString(getAdditionalName());

			return formattedString;
		}

		/**
		 * Converts the bytes as UTF-8.
		 */
		public void loadData(byte[] uData) {
			loadData(new String(uData, StandardCharsets.UTF_8));
		}

		public void loadData(String dataAsString) {
			// Only "\r\n" splits properties, so lines joined by a bare "\n" stay together as one
			// property.
			String[] vCardProperties = dataAsString.split("\r\n");
			String tempString = "";

			for (String property : vCardProperties) {
				if (!property.isEmpty()) {
					tempString = property;

					tempString = tempString.trim();
					// Stray CR, LF and NUL characters are removed after trimming, so they cannot
					// stop the prefix checks below from matching.
					tempString = tempString.replaceAll("[\n\r\0]", "");

					// Matching is case-insensitive on the lowered copy, but the substring is taken
					// from the original text, so the value keeps its case. Escapes are not
					// removed, which means "FN:a\,b" stores "a\,b". A property with parameters,
					// such as "N;CHARSET=...", matches neither prefix and is ignored.
					if (tempString.toLowerCase().startsWith("fn:"))
						setFormattedName(tempString.substring(3));
					else if (tempString.toLowerCase().startsWith("n:")) {
						// Family, given and additional names, split where a semicolon is not escaped.
						String[] names = tempString.substring(2).split("(?<!\\\\);", -1);
						// Splitting with limit -1 always returns at least one element and keeps
						// trailing empty parts. For example, "N:Doe;John;" gives ["Doe", "John",
						// ""], which sets the additional name to "".
						setFamilyName(names[0]);
						// Given and additional names are set only when present, so with fewer
						// parts their earlier values stay as they were.
						if (names.length > 1)
							setGivenName(names[1]);
						if (names.length > 2)
							setAdditionalName(names[2]);
					}
				}
			}
		}
	}

}
