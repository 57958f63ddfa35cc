/*
 * Holds the built-in script texts of a directory data provider in memory and hands them out by
 * file name. A static initializer builds each table script (.rsd) and stored procedure script
 * (.rsb) as one XML string. It stores each string in a per-provider table under its upper-cased
 * file name, and registers that table under the key LDAP in the shared static providers map.
 * Callers get an instance through forLdap or forProvider, which point the instance's scripts field
 * at the shared table for the requested provider, or leave an empty table when no provider
 * matches. getScript, hasScript and getScriptNames then read only that table, upper-casing each
 * requested name, and no method writes to the tables after class initialization.
 */
package SymeVio;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An instance holds no state of its own apart from a reference to one provider's script table.
 * Because the constructor is private, the two static factories are the only way to get one, and
 * each call returns a new instance that reads the same shared table.
 */
public class LdapScriptRegistry {
  /**
   * Private so that instances come only from forProvider, which replaces the default empty scripts
   * table after construction. An instance built any other way would keep the empty table and find
   * no scripts.
   */
  private LdapScriptRegistry() {
  }

  /**
   * Maps an upper-case provider name to that provider's table of script texts, keyed by upper-case
   * file name. It is filled once by the static block below when the class loads, and nothing
   * adds to it afterwards.
   */
  private static Hashtable<String, Hashtable<String, String>> providers = new Hashtable<>();

  // Built-in table (.rsd) and stored procedure (.rsb) scripts, keyed by upper-case file name.
  static {
    // Refers to the LDAP provider's table while it is being filled. It is registered in providers
    // before any script is added, so every later put lands in the same map object that providers
    // already references.
    Hashtable<String, String> scripts;
    // Receives the scripts that fit in a single literal: Sys_Connect and the five .rsb procedures.
    // These go straight into the table without passing through the builder.
    String script;
    // One builder is reused for the five long table scripts. Each script is appended in fragments,
    // copied out with toString and then cleared, so no text carries over from one script into the
    // next.
    StringBuilder sb = new StringBuilder();


    // A fresh, empty table for this provider. The scripts below are put into this object, and the
    // providers map holds a reference to it.
    scripts = new Hashtable<>();
    // Registered under the upper-cased provider name because forProvider upper-cases its argument
    // before the lookup. "LDAP" is already upper case, so the key is LDAP, and both forLdap and
    // forProvider("ldap") reach this table.
    providers.put("LDAP".toUpperCase(), scripts);

    
    // Group table script. The fragments are joined with no separators, so the stored XML is a
    // single line whose only whitespace is the runs of spaces inside each literal. It declares a
    // read-only key column Id, read-only DN and BaseDN, a required RDN, and Group attributes.
    // ObjectClass uses splitDataByRow, the format that Id's description ties to a per-row index;
    // the rest use delimitedData. A ";" delimiter follows, then GET, POST, MERGE and DELETE
    // sub-scripts. Each sub-script sets action and calls ldapadoLDAP, pushing each item it
    // returns.
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">")
      .append("  <rsb:info title=\"Group\" description=\"Create, update, delete, and query Group entries.\">")
      .append("    <!-- Required Columns -->")
      .append("    <attr name=\"Id\"                          xs:type=\"string\" readonly=\"true\"  key=\"true\"       desc=\"The index of the row, when 'splitDataByRow' is set for a column, combined with the full distinguished name.\" />")
      .append("    <attr name=\"DN\"                          xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The full distinguished name.\" />")
      .append("    <attr name=\"RDN\"                         xs:type=\"string\" readonly=\"false\" required=\"true\" desc=\"The relative distinguished name.\"/>")
      .append("    <attr name=\"BaseDN\"                      xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The base distinguished name.\" />")
      .append("        <!-- Group Required Attributes -->")
      .append("    <attr name=\"GroupType\"                   other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The required attribute GroupType for the Group object class.\"/>")
      .append("    <attr name=\"ObjectClass\"                 other:dataFormat=\"splitDataByRow\" xs:type=\"string\" readonly=\"false\" required=\"true\" desc=\"The object class of the entity.\" />")
      .append("    <!-- Group Optional Attributes -->")
      .append("    <attr name=\"Member\"                      other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute Member for the Group object class.\"/>")
      .append("    <attr name=\"NTGroupMembers\"              other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute NTGroupMembers for the Group object class.\"/>")
      .append("    <attr name=\"OperatorCount\"               other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute OperatorCount for the Group object class.\"/>")
      .append("    <attr name=\"AdminCount\"                  other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute AdminCount for the Group object class.\"/>")
      .append("    <attr name=\"GroupAttributes\"             other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute GroupAttributes for the Group object class.\"/>")
      .append("    <attr name=\"GroupMembershipSAM\"          other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute GroupMembershipSAM for the Group object class.\"/>")
      .append("    <attr name=\"ControlAccessRights\"         other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute ControlAccessRights for the Group object class.\"/>")
      .append("    <attr name=\"DesktopProfile\"              other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute DesktopProfile for the Group object class.\"/>")
      .append("    <attr name=\"NonSecurityMember\"           other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute NonSecurityMember for the Group object class.\"/>")
      .append("    <attr name=\"ManagedBy\"                   other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute ManagedBy for the Group object class.\"/>")
      .append("    <attr name=\"PrimaryGroupToken\"           other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PrimaryGroupToken for the Group object class.\"/>")
      .append("    <attr name=\"Mail\"                        other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute Mail for the Group object class.\"/>")
      .append("    <input name=\"Filter\"                     desc=\"Defines the LDAP filter explicitly, overriding any other values set in the WHERE clause.\"/>")
      .append("  </rsb:info>")
      .append("    <!-- Table Settings -->    <rsb:set attr=\"delimiter\" value=\";\"/>")
      .append("  <!-- Operation Definitions -->")
      .append("  <rsb:script method=\"GET\">    <rsb:set attr=\"action\" value=\"Get\" />    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>    ")
      .append("<rsb:script method=\"POST\">    <rsb:set attr=\"action\" value=\"Post\" />    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>    ")
      .append("<rsb:script method=\"MERGE\">    <rsb:set attr=\"action\" value=\"Merge\" />    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>    ")
      .append("<rsb:script method=\"DELETE\">    <rsb:set attr=\"action\" value=\"Delete\" />    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>")
      .append("</rsb:script>");
    // Stored under the upper-case file name because getScript upper-cases the requested name
    // before the lookup, so a mixed-case key here would never be found. For example,
    // getScript("group.rsd") becomes GROUP.RSD and returns this text.
    scripts.put("GROUP.RSD", sb.toString());
    // Empties the builder before the next script is appended. Without this reset, the
    // OrganizationalPerson text would begin with the whole Group script.
    sb.setLength(0);


    // OrganizationalPerson table script. It has the same Id, DN, RDN and BaseDN columns as Group,
    // plus the Person attributes ObjectClass, SN, CN, UserPassword, TelephoneNumber, SeeAlso and
    // Description, plus the OrganizationalPerson postal and telecom attributes. All of these use
    // delimitedData. One long fragment ends partway through an attr element, and the next fragment
    // supplies the leading space before readonly. Any edit must therefore keep the joined text
    // intact, not just each literal.
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">")
      .append("  <rsb:info title=\"OrganizationalPerson\" description=\"Create, update, delete, and query OrganizationalPerson entries in LDAP.\">")
      .append("    <!-- Required Columns -->    <attr name=\"Id\"                         xs:type=\"string\" readonly=\"true\"  key=\"true\"       desc=\"The index of the row, when 'splitDataByRow' is set for a column, combined with the full distinguished name.\" />    <attr name=\"DN\"                         xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The full distinguished name.\" />    <attr name=\"RDN\"                        xs:type=\"string\" readonly=\"false\" required=\"true\" desc=\"The relative distinguished name.\"/>    <attr name=\"BaseDN\"                     xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The base distinguished name.\" />        <!-- Person Required Attributes -->    <attr name=\"ObjectClass\"                other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"true\" desc=\"The object class of the entity.\" />    <attr name=\"SN\"                         other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The surname of the person.\"/>    <attr name=\"CN\"                         other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"the common name of the person.\"/>    <!-- Person Optional Attributes -->    <attr name=\"UserPassword\"               other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The user password of the person.\"/>    <attr name=\"TelephoneNumber\"            other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The telephone number of the person.\"/>    <attr name=\"SeeAlso\"                    other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The see-also distinguished name of the person.\"/>    <attr name=\"Description\"                other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The description of the person.\"/>    <!-- OrganizationalPerson Optional Attributes -->    <attr name=\"Title\"                      other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute Title for the OrganizationalPerson object class.\"/>    <attr name=\"X121Address\"                other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute X121Address for the OrganizationalPerson object class.\"/>    <attr name=\"RegisteredAddress\"          other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute RegisteredAddress for the OrganizationalPerson object class.\"/>    <attr name=\"DestinationIndicator\"       other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute DestinationIndicator for the OrganizationalPerson object class.\"/>    <attr name=\"PreferredDeliveryMethod\"    other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PreferredDeliveryMethod for the OrganizationalPerson object class.\"/>    <attr name=\"TelexNumber\"                other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute TelexNumber for the OrganizationalPerson object class.\"/>    <attr name=\"TeletexTerminalIdentifier\"  other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute TeletexTerminalIdentifier for the OrganizationalPerson object class.\"/>    <attr name=\"InternationaliSDNNumber\"    other:dataFormat=\"delimitedData\" xs:type=\"string\"")
      .append(" readonly=\"false\" required=\"false\" desc=\"The optional attribute InternationaliSDNNumber for the OrganizationalPerson object class.\"/>    <attr name=\"FacsimileTelephoneNumber\"   other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute FacsimileTelephoneNumber for the OrganizationalPerson object class.\"/>    <attr name=\"Street\"                     other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute Street for the OrganizationalPerson object class.\"/>    <attr name=\"PostOfficeBox\"              other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PostOfficeBox for the OrganizationalPerson object class.\"/>    <attr name=\"PostalCode\"                 other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PostalCode for the OrganizationalPerson object class.\"/>    <attr name=\"PostalAddress\"              other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PostalAddress for the OrganizationalPerson object class.\"/>    <attr name=\"PhysicalDeliveryOfficeName\" other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PhysicalDeliveryOfficeName for the OrganizationalPerson object class.\"/>    <attr name=\"OU\"                         other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute OU for the OrganizationalPerson object class.\"/>    <attr name=\"ST\"                         other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute ST for the OrganizationalPerson object class.\"/>    <attr name=\"L\"                         ")
      .append(" other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute L for the OrganizationalPerson object class.\"/>    <!-- Pseudo Column Definitions -->    <input name=\"Filter\"                    desc=\"Defines the LDAP filter explicitly, overriding any other values set in the WHERE clause.\"/>  </rsb:info>    ")
      .append("<!-- Table Settings -->  <rsb:set attr=\"delimiter\" value=\";\"/>  <!-- Operation Definitions -->  <rsb:script method=\"GET\">    <rsb:set attr=\"action\" value=\"Get\" />    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>    ")
      .append("<rsb:script method=\"POST\">    <rsb:set attr=\"action\" value=\"Post\" />    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>    ")
      .append("<rsb:script method=\"MERGE\">    <rsb:set attr=\"action\" value=\"Merge\" />    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>    ")
      .append("<rsb:script method=\"DELETE\">    <rsb:set attr=\"action\" value=\"Delete\" />    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>")
      .append("</rsb:script>");
    // Key is the upper-cased file name with its .RSD suffix. Callers must include the suffix, so
    // getScript("OrganizationalPerson") returns null.
    scripts.put("ORGANIZATIONALPERSON.RSD", sb.toString());
    // Clears the OrganizationalPerson text so the Person script starts from an empty builder.
    sb.setLength(0);


    // Person table script. Object class is spread over four columns, ObjectClass_1 to
    // ObjectClass_4, each using splitDataByCol and each marked required. SeeAlso uses
    // splitDataByRow, and the remaining attributes use delimitedData. One fragment break falls
    // inside a word of the UserPassword description, so the two literals only read correctly when
    // joined. The final fragment closes both the DELETE sub-script and the outer script.
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">")
      .append("  <rsb:info title=\"Person\" description=\"Create, update, delete, and query Person entries in LDAP.\">    <!-- Required Columns -->    <attr name=\"Id\"              xs:type=\"string\" readonly=\"true\"  key=\"true\"       desc=\"The index of the row, when 'splitDataByRow' is set for a column, combined with the full distinguished name.\" />    <attr name=\"DN\"              xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The full distinguished name.\" />    <attr name=\"RDN\"             xs:type=\"string\" readonly=\"false\" required=\"true\" desc=\"The relative distinguished name.\"/>    <attr name=\"BaseDN\"          xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The base distinguished name.\" />        ")
      .append("<!-- Person Attributes -->    <attr name=\"ObjectClass_1\"   other:dataFormat=\"splitDataByCol\" xs:type=\"string\" readonly=\"false\" required=\"true\" desc=\"The object class of the entry.\"/>    <attr name=\"ObjectClass_2\"   other:dataFormat=\"splitDataByCol\" xs:type=\"string\" readonly=\"false\" required=\"true\" desc=\"The object class of the entry.\"/>    <attr name=\"ObjectClass_3\"   other:dataFormat=\"splitDataByCol\" xs:type=\"string\" readonly=\"false\" required=\"true\" desc=\"The object class of the entry.\"/>    <attr name=\"ObjectClass_4\"   other:dataFormat=\"splitDataByCol\" xs:type=\"string\" readonly=\"false\" required=\"true\" desc=\"The object class of the entry.\"/>    <attr name=\"SN\"              other:dataFormat=\"delimitedData\"  xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The surname of the person.\"/>     <attr name=\"CN\"              other:dataFormat=\"delimitedData\"  xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The common name of the person.\"/>     <attr name=\"UserPassword\"    other:dataFormat=\"delimitedData\"  xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The user password o")
      .append("f the person.\"/>    <attr name=\"TelephoneNumber\" other:dataFormat=\"delimitedData\"  xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The telephone number of the person.\"/>    <attr name=\"SeeAlso\"         other:dataFormat=\"splitDataByRow\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The see-also distinguished name of the person.\"/>    <attr name=\"Description\"     other:dataFormat=\"delimitedData\"  xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The description of the person.\"/>        <!-- Pseudo Column Definitions -->    <input name=\"Filter\"         desc=\"Defines the LDAP filter explicitly, overriding any other values set in the WHERE clause.\"/>  </rsb:info>    ")
      .append("<!-- Table Settings -->  <rsb:set attr=\"delimiter\" value=\";\"/>  <!-- Operation Definitions -->  <rsb:script method=\"GET\">    <rsb:set attr=\"action\" value=\"Get\" />    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>    ")
      .append("<rsb:script method=\"POST\">    <rsb:set attr=\"action\" value=\"Post\" />    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>    ")
      .append("<rsb:script method=\"MERGE\">    <rsb:set attr=\"action\" value=\"Merge\" />    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>    ")
      .append("<rsb:script method=\"DELETE\">    <rsb:set attr=\"action\" value=\"Delete\" />    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script></rsb:script>");
    // Stored as PERSON.RSD. getScript("person.rsd") and getScript("Person.RSD") both reach this
    // entry after upper-casing.
    scripts.put("PERSON.RSD", sb.toString());
    // Reset so the Top script, the next one built, does not inherit the Person text.
    sb.setLength(0);
    

    // Sys_Connect system table, built as one literal, so the builder is untouched. Its info block
    // declares no columns. Its body is a single set of Operation to ldapAuthenticate followed by a
    // call to ldapadoStoredProcedures. Unlike the other table scripts, it has no per-method
    // sub-scripts and no rsb:push element. The literal also contains a tab escape before the
    // closing tag.
    script = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection.\">  </rsb:info>    <rsb:set attr=\"Operation\" value=\"ldapAuthenticate\" />  <rsb:call op=\"ldapadoStoredProcedures\" out=\"toout\" ignoreprefix=\"ldap\"/>    \t</rsb:script>";
    // Stored with the .RSD suffix, so it is listed and looked up with the table scripts rather
    // than with the .rsb procedures.
    scripts.put("SYS_CONNECT.RSD", script);
    

    // Top table script. Its description says every object class inherits Top, so entries of any
    // class are returned. Besides the Id, DN, RDN and BaseDN columns, it declares a few attributes
    // from Person (ObjectClass, SN, CN), Group (GroupType) and the Domain class (DC), all using
    // delimitedData. Instead of the Filter input used by the other tables, it declares an input
    // named "*", described as passing through all inputs. A fragment break falls inside the word
    // Domain.
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">")
      .append("  <rsb:info title=\"Top\" description=\"Create, update, delete, and query Top entries in LDAP. (All object classes inherit Top, so all object classes will be returned.)\">")
      .append("    <!-- Required Columns -->    <attr name=\"Id\"          xs:type=\"string\" readonly=\"true\"  key=\"true\"       desc=\"The index of the row, when 'splitDataByRow' is set for a column, combined with the full distinguished name.\" />    <attr name=\"DN\"          xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The full distinguished name.\" />    <attr name=\"RDN\"         xs:type=\"string\" readonly=\"false\"  required=\"true\" desc=\"The relative distinguished name.\"/>    <attr name=\"BaseDN\"      xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The base distinguished name.\" />        ")
      .append("<!-- Attributes of any object class are available for listing. Examples include the Person, Group, and Domain attributes. -->    <!-- Person Required Attributes -->    <attr name=\"ObjectClass\" other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"true\" desc=\"The object class of the entity.\" />    <attr name=\"SN\"          other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The required attribute SN for the User object class.\"/>    <attr name=\"CN\"          other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The required attribute CN for the User object class.\"/>        ")
      .append("<!-- Group Required Attributes -->    <attr name=\"GroupType\"   other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The required attribute GroupType for the Group object class.\"/>        ")
      .append("<!-- Group Required Attributes -->    <attr name=\"DC\"          other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The attribute DC for the D")
      .append("omain object class.\"/>    </rsb:info>    ")
      .append("<!-- Pseudo Column Definitions -->  <input name=\"*\" desc=\"Passes through all inputs.\"/>      ")
      .append("<!-- Table Settings -->    <rsb:set attr=\"delimiter\" value=\";\"/>    <!-- Operation Definitions -->  <rsb:script method=\"GET\">    <rsb:set attr=\"action\" value=\"Get\" />    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>    ")
      .append("<rsb:script method=\"POST\">    <rsb:set attr=\"action\" value=\"Post\" />    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>    ")
      .append("<rsb:script method=\"MERGE\">    <rsb:set attr=\"action\" value=\"Merge\" />    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>    ")
      .append("<rsb:script method=\"DELETE\">    <rsb:set attr=\"action\" value=\"Delete\" />    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>    ")
      .append("</rsb:script>");
    // Stored as TOP.RSD under the same upper-case key rule as the other tables.
    scripts.put("TOP.RSD", sb.toString());
    // Reset before the User script, the last one built with the builder.
    sb.setLength(0);

    
    // User table script, the largest one. It repeats the Person and OrganizationalPerson
    // attributes and adds the User optional attributes, ending with a Filter input. Each attr
    // carries an Encoding marker: UTF8 for most attributes and BASE64 for UserCertificate and
    // TerminalServer. In most elements a tab escape separates that marker from xs:type. Many
    // fragment boundaries fall mid-word or mid-attribute, so the script is only valid as the
    // concatenation of all of its fragments.
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">")
      .append("  <rsb:info title=\"User\" description=\"Create, update, delete, and query User entries in LDAP.\">")
      .append("    <!-- Required Columns -->    <attr name=\"Id\"              xs:type=\"string\" readonly=\"true\"  key=\"true\"       desc=\"The index of the row, when 'splitDataByRow' is set for a column, combined with the full distinguished name.\" />    <attr name=\"DN\"              xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The full distinguished name.\" />    <attr name=\"RDN\"             xs:type=\"string\" readonly=\"false\" required=\"true\" desc=\"The relative distinguished name.\"/>    <attr name=\"BaseDN\"          xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The base distinguished name.\" />        ")
      .append("<!-- Person Required Attributes -->    <attr name=\"ObjectClass\"                other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"true\" desc=\"The object class of the entity.\" />    <attr name=\"SN\"                         other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The required attribute SN for the User object class.\"/>    <attr name=\"CN\"                         other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The required attribute CN for the User object class.\"/>    ")
      .append("<!-- Person Optional Attributes -->\t    <attr name=\"UserPassword\"               other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute UserPassword for the User object class.\"/>    <attr name=\"TelephoneNumber\"            other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute TelephoneNumber for the User object ")
      .append("class.\"/>    <attr name=\"SeeAlso\"                    other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute SeeAlso for the User object class.\"/>    <attr name=\"Description\"                other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute Description for the User object class.\"/>    ")
      .append("<!-- OrganizationalPerson Optional Attributes -->\t    <attr name=\"Title\"                      other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute Title for the User object class.\"/>    <attr name=\"X121Address\"                other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute X121Address for the User object class.\"/>    <attr name=\"RegisteredAddress\"          other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute RegisteredAddress for the User object class.\"/>    <attr name=\"DestinationIndicator\"       other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute DestinationIndicator for the User object class.\"/>    <attr name=\"PreferredDeliveryMethod\"    other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PreferredDeliveryMethod for the User object class.\"/>    <attr name=\"TelexNumber\"                other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute TelexNumber for the User object class.\"/>    <attr name=\"TeletexTerminalIdentifier\"  o")
      .append("ther:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute TeletexTerminalIdentifier for the User object class.\"/>    <attr name=\"InternationaliSDNNumber\"    other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute InternationaliSDNNumber for the User object class.\"/>    <attr name=\"FacsimileTelephoneNumber\"   other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute FacsimileTelephoneNumber for the User object class.\"/>    <attr name=\"Street\"                     other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute Street for the User object class.\"/>    <attr name=\"PostOfficeBox\"              other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PostOfficeBox for the User object class.\"/>    <attr name=\"PostalCode\"                 other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PostalCode for the User object class.\"/>    <attr name=\"PostalAddress\"              other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PostalAddress for the User object class.\"/>    <attr name=\"PhysicalDeliveryOfficeName\" other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PhysicalDeliveryOfficeName for the User object class.\"/>    <attr name=\"OU\"                         other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\"")
      .append(" readonly=\"false\" required=\"false\" desc=\"The optional attribute OU for the User object class.\"/>    <attr name=\"ST\"                         other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute ST for the User object class.\"/>    <attr name=\"L\"                          other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute L for the User object class.\"/>    ")
      .append("<!-- User Optional Attributes -->\t    <attr name=\"UserCertificate\"            other:dataFormat=\"delimitedData\" other:encoding=\"BASE64\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute UserCertificate for the User object class.\"/>    <attr name=\"NetworkAddress\"             other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute NetworkAddress for the User object class.\"/>    <attr name=\"UserAccountControl\"         other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute UserAccountControl for the User object class.\"/>    <attr name=\"BadPwdCount\"                other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute BadPwdCount for the User object class.\"/>    <attr name=\"CodePage\"                   other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute CodePage for the User object class.\"/>    <attr name=\"HomeDirectory\"              other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute HomeDirectory for the User object cl")
      .append("ass.\"/>    <attr name=\"HomeDrive\"                  other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute HomeDrive for the User object class.\"/>    <attr name=\"BadPasswordTime\"            other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute BadPasswordTime for the User object class.\"/>    <attr name=\"LastLogoff\"                 other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute LastLogoff for the User object class.\"/>    <attr name=\"LastLogon\"                  other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute LastLogon for the User object class.\"/>    <attr name=\"DBCSPwd\"                    other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute DBCSPwd for the User object class.\"/>    <attr name=\"LocaleID\"                   other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute LocaleId for the User object class.\"/>    <attr name=\"ScriptPath\"                 other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute ScriptPath for the User object class.\"/>    <attr name=\"LogonHours\"                 other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute LogonHours for the User object class.\"/>    <attr name=\"LogonWorkstation\"           other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readon")
      .append("ly=\"false\" required=\"false\" desc=\"The optional attribute LogonWorkstation for the User object class.\"/>    <attr name=\"MaxStorage\"                 other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MaxStorage for the User object class.\"/>    <attr name=\"UserWorkstations\"           other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute UserWorkstations for the User object class.\"/>    <attr name=\"UnicodePwd\"                 other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute UnicodePwd for the User object class.\"/>    <attr name=\"OtherLoginWorkstations\"     other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute OtherLoginWorkstations for the User object class.\"/>    <attr name=\"NtPwdHistory\"               other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute NtPwdHistory for the User object class.\"/>    <attr name=\"PwdLastSet\"                 other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PwdLastSet for the User object class.\"/>    <attr name=\"PreferredOU\"                other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PreferredOU for the User object class.\"/>    <attr name=\"PrimaryGroupID\"             other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PrimaryGroupId for the User object class.\"/>    ")
      .append("<attr name=\"UserParameters\"             other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute UserParameters for the User object class.\"/>    <attr name=\"ProfilePath\"                other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute ProfilePath for the User object class.\"/>    <attr name=\"OperatorCount\"              other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute OperatorCount for the User object class.\"/>    <attr name=\"AdminCount\"                 other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute AdminCount for the User object class.\"/>    <attr name=\"AccountExpires\"             other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute AccountExpires for the User object class.\"/>    <attr name=\"LmPwdHistory\"               other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute LmPwdHistory for the User object class.\"/>    <attr name=\"GroupMembershipSAM\"         other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute GroupMembershipSAM for the User object class.\"/>    <attr name=\"LogonCount\"                 other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute LogonCount for the User object class.\"/>    <attr name=\"ControlAccessRights\"        other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"s")
      .append("tring\" readonly=\"false\" required=\"false\" desc=\"The optional attribute ControlAccessRights for the User object class.\"/>    <attr name=\"DefaultClassStore\"          other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute DefaultClassStore for the User object class.\"/>    <attr name=\"GroupsToIgnore\"             other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute GroupsToIgnore for the User object class.\"/>    <attr name=\"GroupPriority\"              other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute GroupPriority for the User object class.\"/>    <attr name=\"DesktopProfile\"             other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute DesktopProfile for the User object class.\"/>    <attr name=\"DynamicLDAPServer\"          other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute DynamicLDAPServer for the User object class.\"/>    <attr name=\"UserPrincipalName\"          other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute UserPrincipalName for the User object class.\"/>    <attr name=\"LockoutTime\"                other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute LockoutTime for the User object class.\"/>    <attr name=\"UserSharedFolder\"           other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute UserSharedFolder f")
      .append("or the User object class.\"/>    <attr name=\"UserSharedFolderOther\"      other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute UserSharedFolderOther for the User object class.\"/>    <attr name=\"ServicePrincipalName\"       other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute ServicePrincipalName for the User object class.\"/>    <attr name=\"ACSPolicyName\"              other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute ACSPolicyName for the User object class.\"/>    <attr name=\"TerminalServer\"             other:dataFormat=\"delimitedData\" other:Encoding=\"BASE64\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute TerminalServer for the User object class.\"/>    <attr name=\"MSMQSignCertificates\"       other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MSMQSignCertificates for the User object class.\"/>    <attr name=\"MSMQDigests\"                other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MSMQDigests for the User object class.\"/>    <attr name=\"MSMQDigestsMig\"             other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MSMQDigestsMig for the User object class.\"/>    <attr name=\"MSMQSignCertificatesMig\"    other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MSMQSignCertificatesMig for the User object class.\"/>    <attr name=\"MsNPAllowDialin\"            oth")
      .append("er:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MsNPAllowDialin for the User object class.\"/>    <attr name=\"MsNPCallingStationID\"       other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MsNPCallingStationId for the User object class.\"/>    <attr name=\"MsNPSavedCallingStationID\"  other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MsNPSavedCallingStationId for the User object class.\"/>    <attr name=\"MsRADIUSCallbackNumber\"     other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MsRADIUSCallbackNumber for the User object class.\"/>    <attr name=\"MsRADIUSFramedIPAddress\"    other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MsRADIUSFramedIPAddress for the User object class.\"/>    <attr name=\"MsRADIUSFramedRoute\"        other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MsRADIUSFramedRoute for the User object class.\"/>    <attr name=\"MsRADIUSServiceType\"        other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MsRADIUSServiceType for the User object class.\"/>    <attr name=\"MsRASSavedCallbackNumber\"   other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MsRASSavedCallbackNumber for the User object class.\"/>    <attr name=\"MsRASSavedFramedIPAddress\"  other:dataFormat=\"delimitedData\" other:Encoding=\"")
      .append("UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MsRASSavedFramedIPAddress for the User object class.\"/>    <attr name=\"MsRASSavedFramedRoute\"      other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MsRASSavedFramedRoute for the User object class.\"/>    <attr name=\"MS-DS-CreatorSID\"           other:dataFormat=\"delimitedData\" other:Encoding=\"UTF8\"\txs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MS-DS-CreatorSID for the User object class.\"/>    ")
      .append("<!-- Pseudo Column Definitions -->    <input name=\"Filter\"                    desc=\"Defines the LDAP filter explicitly, overriding any other values set in the WHERE clause.\"/>  </rsb:info>    ")
      .append("<!-- Table Settings -->  <rsb:set attr=\"delimiter\" value=\";\"/>  <!-- Operation Definitions -->  ")
      .append("<rsb:script method=\"GET\">    <rsb:set attr=\"action\" value=\"Get\" />    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>    ")
      .append("<rsb:script method=\"POST\">    <rsb:set attr=\"action\" value=\"Post\" />    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>    ")
      .append("<rsb:script method=\"MERGE\">    <rsb:set attr=\"action\" value=\"Merge\" />    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>    ")
      .append("<rsb:script method=\"DELETE\">    <rsb:set attr=\"action\" value=\"Delete\" />    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>")
      .append("</rsb:script>");
    // Stored as USER.RSD, completing the five table scripts that are built with the builder.
    scripts.put("USER.RSD", sb.toString());
    // After this reset the builder is not read again, because every script stored from here on is
    // a single literal assigned to script.
    sb.setLength(0);
    
    
    // ChangePassword procedure. It declares a required NewPassword input and a Success output.
    // None of its inputs names the account, and its description refers to the current user. The
    // body sets Operation to ldapChangePassword, calls ldapadoStoredProcedures and pushes each
    // returned item.
    script = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"Change Password\" description=\"Changes the password of the current user, provided the current password is known.  To set the password without a current password (requires an administrator), use ResetPassword.\">\t        <input name=\"NewPassword\"      desc=\"The new password for the user specified by DN.\" required=\"true\" />        <output name=\"Success\"         desc=\"Indicates whether the attributes were modified successfully or not.\"/>      </rsb:info>  <rsb:set attr=\"Operation\" value=\"ldapChangePassword\" />  <rsb:call op=\"ldapadoStoredProcedures\" out=\"toout\" ignoreprefix=\"ldap\">    <rsb:push item=\"toout\"/>  </rsb:call></rsb:script>";
    // Procedure keys end in .RSB, so they are distinct from the table keys.
    // hasScript("ChangePassword") is false, while hasScript("changepassword.rsb") is true.
    scripts.put("CHANGEPASSWORD.RSB", script);
    
    
    // CreateTableFromSchema procedure. It takes a Schema input and produces a Script output, whose
    // description says the generated .rsd needs the Location connection property. It sets
    // Operation and calls ldapadoCreateTableFromSchema. It is the only call in these scripts that
    // does not set ignoreprefix.
    script = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"CreateTableFromSchema\" description=\"Converts an LDAP RFC 2242 compliant schema into a table.\">    <!-- Column definitions -->    <input name=\"Schema\" description=\"RFC 2252 compliant schema.\"/>    <output name=\"Script\" desc=\"The output .rsd script. You will need to set the Location connection property to the folder containing your schema files.\"/>   </rsb:info>  <rsb:set attr=\"Operation\" value=\"CreateTableFromSchema\" />  <rsb:call op=\"ldapadoCreateTableFromSchema\" out=\"toout\">    <rsb:push item=\"toout\" />  </rsb:call>  </rsb:script>";
    // Registered as CREATETABLEFROMSCHEMA.RSB alongside the other procedures.
    scripts.put("CREATETABLEFROMSCHEMA.RSB", script);
    
    
    // GetAttributes procedure. It takes an optional DN input; its description says the
    // connection's BaseDN is used when DN is absent. It returns AttributeName and AttributeValue
    // outputs, one pair per attribute value. Operation is set to ldapSearchEntries, but the call
    // goes to ldapadoGetAttributes rather than the shared stored-procedure op.
    script = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"GetAttributes\" description=\"Returns all the attribute names and values of the specified DN.\">\t    <input  name=\"DN\"             desc=\"Distinguished name of the desired LDAP object. If unspecified, the BaseDN from the connection string will be used.\" />    <output name=\"AttributeName\"  desc=\"Attribute names of the DN.\" />    <output name=\"AttributeValue\" desc=\"Corresponding attribute value of the DN.\" />\t  </rsb:info>\t  <rsb:set attr=\"Operation\" value=\"ldapSearchEntries\" />  <rsb:call op=\"ldapadoGetAttributes\" out=\"toout\" ignoreprefix=\"ldap\">    <rsb:push item=\"toout\"/>  </rsb:call>\t</rsb:script>";
    // Registered as GETATTRIBUTES.RSB. The lookup key is independent of the title inside the
    // script.
    scripts.put("GETATTRIBUTES.RSB", script);
    
    
    // MoveToDN procedure. It takes two required inputs, DN for the object to move and NewParentDN
    // for its new parent, and returns a Success output. The body sets Operation to ldapMove and
    // calls ldapadoStoredProcedures, the same op used by the password procedures and Sys_Connect.
    script = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"MoveToDN\"    description=\"Moves objects from one DN to another one.\">\t    <input name=\"DN\"               required=\"true\"  desc=\"The current DN of the object to be moved on the server (for example, cn=Bob F,ou=Employees,dc=Domain).\" />    <input name=\"NewParentDN\"      required=\"true\"  desc=\"The new parent DN of the object(for example ou=Test Org,dc=Domain).\"                                    />        <output name=\"Success\"                          desc=\"Indicates whether movement was successfull or not.\"/>\t  </rsb:info>  <rsb:set attr=\"Operation\" value=\"ldapMove\" />  <rsb:call op=\"ldapadoStoredProcedures\" out=\"toout\" ignoreprefix=\"ldap\">    <rsb:push item=\"toout\"/>  </rsb:call></rsb:script>";
    // Registered as MOVETODN.RSB.
    scripts.put("MOVETODN.RSB", script);
    
    
    // ResetPassword procedure. It has four required inputs (AdminUser, AdminPassword, User and
    // NewPassword) and a Success output. The body sets Operation to ldapResetPassword. Each \\\\
    // in this Java literal becomes two backslash characters in the stored text.
    script = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"Reset Password\" description=\"Resets the password of a specific user specified by DN. Use ChangePassword instead if the current password is to be authenticated first.\">\t    <input name=\"AdminUser\"        desc=\"An administrator account or DN with which to bind to the server (for example, Domain\\\\BobF or cn=Bob F,ou=Employees,dc=Domain).\" required=\"true\"/>    <input name=\"AdminPassword\"    desc=\"An administrator account password used to authenticate to the LDAP server.\" required=\"true\" />    <input name=\"User\"             desc=\"The DN of the account to be modified on the server (for example, Domain\\\\BobF or cn=Bob F,ou=Employees,dc=Domain).\" required=\"true\" />    <input name=\"NewPassword\"      desc=\"The new password for the user specified by DN.\" required=\"true\" />        <output name=\"Success\"         desc=\"Indicates whether the attributes were modified successfully or not.\"/>\t  </rsb:info>  <rsb:set attr=\"Operation\" value=\"ldapResetPassword\" />  <rsb:call op=\"ldapadoStoredProcedures\" out=\"toout\" ignoreprefix=\"ldap\">    <rsb:push item=\"toout\"/>  </rsb:call></rsb:script>";
    // The last entry. With it, the LDAP table holds eleven scripts: six .RSD and five .RSB.
    scripts.put("RESETPASSWORD.RSB", script);
  }

  /**
   * Starts as an empty table so that the field is never null; getScript and getScriptNames
   * therefore need no null check. forProvider replaces it with the shared provider table when the
   * provider is known. Otherwise it stays empty, so every lookup returns null and getScriptNames
   * returns a zero-length array.
   */
  private Hashtable<String, String> scripts = new Hashtable<>();


  /**
   * Returns the script text for a file name, matched by upper-casing the name. It returns null
   * when the name is null, empty or not a key of this instance's table. For example,
   * getScript("User.rsd") looks up USER.RSD and returns the User table script, while
   * getScript("User") returns null because every key includes its suffix.
   */
  public String getScript(String name) {
    // Stays null on every miss path: null name, empty name or unknown key.
    String result = null;

    // Checking null first keeps toUpperCase from being called on null. An empty name is rejected
    // without a lookup, so "" always yields null.
    if (name != null && name.length() > 0) {
      // Reassigns the parameter to its upper-case form, because every key in the tables is stored
      // upper-case.
      name = name.toUpperCase();
      // When the key is absent, result keeps its initial null.
      if (scripts.containsKey(name)) {
        // Returns the stored string itself, the same text that was put during class
        // initialization.
        result = scripts.get(name);
      }
    }

    // A single exit, so the null default and a found script leave by the same return.
    return result;
  }

  /**
   * Applies the same null, empty and upper-casing rules as getScript, because it delegates to it.
   * It is true exactly when getScript would return text, and a Hashtable cannot hold null values.
   */
  public boolean hasScript(String name) {
    // A non-null result can only come from a stored value, so this comparison is a plain presence
    // test for the normalized name.
    return getScript(name) != null;
  }

  /**
   * Returns the keys as stored: upper case with their suffix, such as USER.RSD or MOVETODN.RSB.
   * For the LDAP provider that is eleven names. Their order follows the Hashtable's enumeration,
   * not the order in which they were put. A new array is built on each call, so a caller can
   * change it without affecting the table. An instance for an unknown provider gets an empty
   * array.
   */
  public String[] getScriptNames() {
    // A raw Enumeration over the keys, so each element is cast to String below.
    Enumeration enu = scripts.keys();
    // The array is sized from the count before enumerating. This matches the number of keys as
    // long as the table is not changed during the loop, which nothing does after class load.
    String[] list = new String[scripts.size()];
    // Next free slot in list. It ends equal to the table size once all keys are copied.
    int i = 0;

    // Walks every key exactly once. For an empty table the loop body never runs, and the
    // zero-length array is returned.
    while (enu.hasMoreElements()) {
      // The cast holds because the table's key type is String.
      list[i++] = (String) enu.nextElement();
    }

    // The array holds the names only. Scripts are read one at a time through getScript.
    return list;
  }

  /**
   * Shorthand for forProvider("LDAP"), the one provider registered by the static block. The
   * returned instance reads the shared LDAP table with all eleven scripts.
   */
  public static LdapScriptRegistry forLdap() throws LdapException {
    // Passes the name in upper case, but forProvider upper-cases it again anyway, so the letter
    // case here does not affect the lookup.
    return forProvider("LDAP");
  }

  /**
   * Upper-cases the provider name, creates a new registry and, when that name is a key of
   * providers, points the registry at the shared table. It never returns null. For example,
   * forProvider("Ldap") becomes LDAP and yields all eleven scripts, while forProvider("other")
   * yields a registry whose getScript always returns null.
   */
  public static LdapScriptRegistry forProvider(String provider) throws LdapException {
    // Makes the provider match case-insensitive, matching the upper-case key used when the table
    // was registered.
    provider = provider.toUpperCase();

    // The new instance starts with its own empty table, which remains in place when the provider
    // is unknown.
    LdapScriptRegistry reg = new LdapScriptRegistry();
    // Only a registered provider replaces the instance's empty table; for any other name the
    // instance keeps it.
    if (providers.containsKey(provider)) {
      // Assigns a reference to the shared table, not a copy. Every instance for LDAP therefore
      // reads the same table filled once by the static block.
      reg.scripts = providers.get(provider);
    }

    // The caller receives a usable instance either way. An unknown provider is signaled only by
    // empty lookups, not by a null return.
    return reg;
  }


}
