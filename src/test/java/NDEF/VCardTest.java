/*
 * Unit tests of the vCard property builders: each type is filled through setters and its
 * getFormattedString is compared with the exact text, lines joined by CRLF. One test loads a name
 * from raw card bytes, and one covers the escapeString helper.
 */
package NDEF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VCardTest {

	@Test
	public void identificationWritesFormattedNameAndNameLine() {
		VCard.IdentificationType identification = new VCard.IdentificationType();
		identification.setGivenName("Ann");
		identification.setFamilyName("Lee");
		// With no formatted name there is no FN line; N lists family, given and additional name,
		// and the empty last field still takes its semicolon.
		assertEquals("N:Lee;Ann;", identification.getFormattedString());
		identification.setFormattedName("Ann, Lee");
		identification.setAdditionalName("J.");
		// FN comes before N, and the comma in the formatted name is escaped.
		assertEquals("FN:Ann\\, Lee\r\nN:Lee;Ann;J.", identification.getFormattedString());
	}

	@Test
	public void identificationLoadsFormattedNameAndNameLine() {
		VCard.IdentificationType identification = new VCard.IdentificationType();
		// loadData reads FN and N from the bytes of a whole card, BEGIN and END lines included,
		// and splits N back into its parts.
		identification.loadData("BEGIN:VCARD\r\nFN:Ann Lee\r\nN:Lee;Ann;J.\r\nEND:VCARD".getBytes());
		assertEquals("Ann Lee", identification.getFormattedName());
		assertEquals("Lee", identification.getFamilyName());
		assertEquals("Ann", identification.getGivenName());
		assertEquals("J.", identification.getAdditionalName());
	}

	@Test
	public void organizationAddsUnitsAndAgentOnlyWhenSet() {
		VCard.OrganizationalType organization = new VCard.OrganizationalType();
		organization.setTitle("Lead");
		organization.setRole("Dev");
		organization.setOrganizationName("Acme; Inc");
		organization.addOrganizationalUnit("Labs");
		// The semicolon inside the organization name is escaped, while the one before the unit is
		// a separator; an AGENT line appears only once an agent is set.
		assertEquals("TITLE:Lead\r\nROLE:Dev\r\nORG:Acme\\; Inc;Labs", organization.getFormattedString());
		organization.setAgent("Bob");
		assertEquals("TITLE:Lead\r\nROLE:Dev\r\nORG:Acme\\; Inc;Labs\r\nAGENT;VALUE=text:Bob", organization.getFormattedString());
	}

	@Test
	public void addressHasSevenFieldsAndTypedLabel() {
		VCard.AddressingType address = new VCard.AddressingType();
		// An empty address still gives ADR with seven empty fields; label types are written lower
		// case in the order added.
		assertEquals("ADR:;;;;;;", address.getFormattedString());
		address.setStreetAddress("1 Main St");
		address.setLocality("Springfield");
		address.setLabel("1 Main St, Springfield");
		address.addLabelType(VCard.ADDRESS_TYPE.HOME);
		address.addLabelType(VCard.ADDRESS_TYPE.PARCEL);
		assertEquals("ADR:;;1 Main St;Springfield;;;\r\nLABEL;TYPE=home,parcel:1 Main St\\, Springfield",
				address.getFormattedString());
		address.addAddressType(VCard.ADDRESS_TYPE.WORK);
		address.addAddressType(VCard.ADDRESS_TYPE.POSTAL);
		assertTrue(address.getFormattedString().startsWith("ADR;TYPE=work,postal:;;1 Main St;"));
	}

	@Test
	public void telecommunicationListsTypesOnce() {
		VCard.TelecommunicationType telecommunication = new VCard.TelecommunicationType();
		assertEquals("", telecommunication.getFormattedString());
		telecommunication.setTelephoneNumber("+1 555");
		telecommunication.addTelephoneNumberType(VCard.TELEPHONE_NUMBER_TYPE.CELL);
		telecommunication.addTelephoneNumberType(VCard.TELEPHONE_NUMBER_TYPE.VOICE);
		telecommunication.setEmailAddress("a@b.c");
		telecommunication.addEmailType(VCard.EMAIL_TYPE.PREFERRED);
		telecommunication.setMailerName("Mail");
		// TEL lists voice before cell although cell was added first, and EMAIL carries internet
		// besides the pref that was added.
		assertEquals("TEL;TYPE=voice,cell:+1 555\r\nEMAIL;TYPE=internet,pref:a@b.c\r\nMAILER:Mail",
				telecommunication.getFormattedString());
	}

	@Test
	public void explanatoryWritesUrl() {
		VCard.ExplanatoryType explanatory = new VCard.ExplanatoryType();
		explanatory.setUrl("http://a.b");
		assertEquals("URL:http://a.b", explanatory.getFormattedString());
	}

	@Test
	public void escapeStringEscapesEachListedCharacterOnce() {
		// By default each comma and semicolon is escaped; a given array replaces that set, so an
		// empty one escapes nothing.
		assertEquals("a\\,b\\;c\\,\\,", VCard.escapeString("a,b;c,,"));
		assertEquals("a\\:b,c", VCard.escapeString("a:b,c", new char[] { ':' }));
		assertEquals("a,b", VCard.escapeString("a,b", new char[0]));
	}
}
