/*
 * Implements a JDBC driver that turns a URL starting with jdbc:ldap or jdbc:cdata:ldap, plus a
 * Properties object, into an LDAPConnection. Loading the class registers an instance with
 * DriverManager. connect strips the prefix and copies space-stripped, lowercased Properties into a
 * ProviderSettings, giving each known name its own default. It then sets the key/value pairs
 * parsed from the rest of the URL after them. Depending on UseConnectionPooling, the settings are
 * either initialised in place or replaced by the result of the shared logger's getPooledSettings.
 * getPropertyInfo separately merges URL pairs with caller Properties into a fixed, ordered list of
 * described properties through the private PropertyDescriptor holder, then converts that list to
 * DriverPropertyInfo.
 */
package cdata.jdbc.ldap;

import SymeVio.BaseDriver;
import SymeVio.ConnectionStringParser;
import SymeVio.DefaultProviderSettings;
import SymeVio.DriverLogger;
import SymeVio.Globalization;
import SymeVio.LdapSqlException;
import SymeVio.LicenseChecker;
import SymeVio.ProviderSettings;
import SymeVio.StringUtils;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 *  JDBC driver for LDAP.
 *
 *  <p>The LDAPDriver class handles JDBC setup, such as building connections from a 
 *  connection URL and reporting the supported connection properties. This class 
 *  implements the Driver interface, which each JDBC driver must specify.
 *  </p>
 */
public class LDAPDriver extends BaseDriver implements Driver {
  /**
   * Both prefixes are matched against the lowercased URL in acceptsURL and connect, so they must
   * stay lowercase. This one is tested first when stripping. Its length plus one separator
   * character is removed to leave the connection string.
   */
  private      static final String CDATA_URL_PREFIX = "jdbc:cdata:ldap";
  /**
   * Second accepted prefix. Any URL starting with these characters matches, including ones where
   * another letter follows directly, such as "jdbc:ldapx".
   */
  private      static final String  LDAP_URL_PREFIX  = "jdbc:ldap";
  /**
   * Static, so every driver instance in the class loader shares it. connect calls its
   * getPooledSettings when pooling is enabled, which makes the pooling key space common to all
   * instances.
   */
  protected    static DriverLogger logger           = new DriverLogger("JDBC Driver");
  
  
  static {
    // Runs once when the class is loaded, before an instance is built and registered.
    Globalization.setLanguage("en");

    try {
      // Registers an instance so DriverManager can offer it URLs through acceptsURL. Any exception
      // from construction or registration is caught by the empty handler, so loading the class
      // does not fail because of it.
      DriverManager.registerDriver(new LDAPDriver());
    } catch (Exception e) {
    }

  }
  
  /**
   * Returns the result of LicenseChecker.checkMachineKey for this driver class, or an empty string
   * when that call returns null, so callers never receive null. Exceptions from the check or from
   * constructing the driver propagate to the caller.
   */
  public static String getRTK() throws Exception {
    ProviderSettings ps = null;
    // The temporary LDAPDriver is built only to supply its Class object. Building it also runs the
    // BaseDriver constructor, which may throw.
    String licenseKey = LicenseChecker.checkMachineKey(13, new LDAPDriver().getClass(), new int[1]);
    if (licenseKey == null) {
      licenseKey = "";
    }
    return licenseKey;
  }
  
  /**
   * Calls the {@link BaseDriver} constructor.
   *
   * @throws SQLException
   */
  public LDAPDriver() throws SQLException {
  }

  /**
   * Case-insensitive prefix test; a null URL gives false instead of throwing. For example,
   * "JDBC:LDAP:Server=host" is accepted because it is lowercased before the comparison. connect
   * relies on this check to decide whether to return null.
   */
  public boolean acceptsURL(String url) throws SQLException {
    return url != null && (url.toLowerCase().startsWith(CDATA_URL_PREFIX) || url.toLowerCase().startsWith(LDAP_URL_PREFIX));
  }

  /**
   * Convenience overload with an empty Properties object, so every setting comes from the URL or
   * from the per-property defaults in the two-argument form.
   */
  public Connection connect(String url) throws SQLException {
	  return connect(url, new Properties());
  }
  
  /**
   * Builds a new list on every call, holding names that connect copies with an empty default after
   * the named properties. The names are already lowercase, so they serve both as the settings name
   * and as the lookup key into the normalised Properties.
   */
  private static ArrayList<String> getExtraOptionNames(){
    ArrayList<String> list = new ArrayList<String>();
    list.add("allowreadonlycolumnsinupdate");
    list.add("cachecommandtimeout");
    list.add("cacheoptions");
    list.add("cacheprovider");
    list.add("cachetransactionsize");
    list.add("checkpromptmode");
    list.add("clientculture");
    list.add("culture");
    list.add("defaultcolumnsize");
    list.add("enablemultipesyncs");
    list.add("excludeembeddedschemas");
    list.add("executestoredprocforschema");
    list.add("ignoretypeerrors");
    list.add("ignoretypes");
    list.add("includedualtable");
    list.add("limitkeysize");
    list.add("maptoint");
    list.add("maptolongvarchar");
    list.add("maptowvarchar");
    list.add("maximumcolumnsize");
    list.add("maxprecision");
    list.add("oauthtokenleasetime");
    list.add("pagesize");
    list.add("preloaddatalocation");
    list.add("replaceinvaliddateswithnull");
    list.add("replaceinvalidtypeswithnull");
    list.add("replicateignoredeletederrors");
    list.add("replicateinterval");
    list.add("replicatestartdate");
    list.add("schemacacheduration");
    list.add("sslcert");
    list.add("supportaccesslinkedmode");
    list.add("uppercaseidentifiers");
    list.add("usecacheinaccesslinkedmode");
    list.add("usemanagedsecurityapi");
    return list;
  }

  /**
   * Following the JDBC contract, returns null rather than throwing when the URL is not accepted,
   * so DriverManager can try other drivers. Every failure after that point surfaces as an
   * LdapSqlException carrying only the original message.
   */
  public Connection connect(String url, Properties properties) throws SQLException {
    if(!acceptsURL(url)) return null;

    String connectionUrl = "";
    // Strips the prefix and the single character after it. For example,
    // "jdbc:ldap:Server=h;Port=636" leaves "Server=h;Port=636". A URL equal to a bare prefix keeps
    // the empty string, so the parser then sees no pairs.
    if (url.toLowerCase().startsWith(CDATA_URL_PREFIX) && url.length() > CDATA_URL_PREFIX.length()) {
      connectionUrl = url.substring(CDATA_URL_PREFIX.length()+1);
    } else if (url.toLowerCase().startsWith(LDAP_URL_PREFIX) && url.length() > LDAP_URL_PREFIX.length()) {
      connectionUrl = url.substring(LDAP_URL_PREFIX.length()+1);
    }
    
    ProviderSettings ps = null;

    try {
    	// Each connect call starts from fresh settings. A construction failure is rethrown as an
    	// LdapSqlException carrying only its message.
    	ps = new DefaultProviderSettings("JDBC Provider");
    } catch (Exception ex) {
      throw new LdapSqlException(ex.getMessage());
    }
    
    // Normalises caller keys by removing spaces and lowercasing, so "Base DN" and "BASEDN" both
    // become "basedn", which is the form the lookups below use. When two keys normalise alike, the
    // one iterated later overwrites the earlier. Each key is cast to String, so a non-String key
    // throws ClassCastException.
    Properties lcProperties = new Properties();
    Iterator<Object> keys = properties.keySet().iterator();
    while(keys.hasNext()) {
      String key = (String) keys.next();
      lcProperties.put(key.replace(" ", "").toLowerCase(), properties.get(key));
    }
    
    try{
      // Every listed property is written, whether or not the caller supplied it. An absent key
      // gets the default shown, for example Port 389, Timeout 60, Version 2, PoolMaxSize 100 and
      // Scope WHOLESUBTREE.
      copyPropertyOrDefault(ps, "AuthMechanism", lcProperties, "authmechanism", "SIMPLE");
      copyPropertyOrDefault(ps, "AutoCache", lcProperties, "autocache", "false");
      copyPropertyOrDefault(ps, "BaseDN", lcProperties, "basedn", "");
      copyPropertyOrDefault(ps, "CacheConnection", lcProperties, "cacheconnection", "");
      copyPropertyOrDefault(ps, "CacheDriver", lcProperties, "cachedriver", "");
      copyPropertyOrDefault(ps, "CacheLocation", lcProperties, "cachelocation", "");
      copyPropertyOrDefault(ps, "CacheMetadata", lcProperties, "cachemetadata", "false");
      copyPropertyOrDefault(ps, "CacheQueryResult", lcProperties, "cachequeryresult", "false");
      copyPropertyOrDefault(ps, "ConnectOnOpen", lcProperties, "connectonopen", "false");
      copyPropertyOrDefault(ps, "FirewallPassword", lcProperties, "firewallpassword", "");
      copyPropertyOrDefault(ps, "FirewallPort", lcProperties, "firewallport", "");
      copyPropertyOrDefault(ps, "FirewallServer", lcProperties, "firewallserver", "");
      copyPropertyOrDefault(ps, "FirewallType", lcProperties, "firewalltype", "NONE");
      copyPropertyOrDefault(ps, "FirewallUser", lcProperties, "firewalluser", "");
      copyPropertyOrDefault(ps, "FollowReferrals", lcProperties, "followreferrals", "FALSE");
      copyPropertyOrDefault(ps, "Location", lcProperties, "location", "");
      copyPropertyOrDefault(ps, "Logfile", lcProperties, "logfile", "");
      copyPropertyOrDefault(ps, "MaxLogFileSize", lcProperties, "maxlogfilesize", "");
      copyPropertyOrDefault(ps, "Offline", lcProperties, "offline", "false");
      copyPropertyOrDefault(ps, "Other", lcProperties, "other", "");
      copyPropertyOrDefault(ps, "Password", lcProperties, "password", "");
      copyPropertyOrDefault(ps, "PoolIdleTimeout", lcProperties, "poolidletimeout", "");
      copyPropertyOrDefault(ps, "PoolMaxSize", lcProperties, "poolmaxsize", "100");
      copyPropertyOrDefault(ps, "PoolWaitTime", lcProperties, "poolwaittime", "");
      copyPropertyOrDefault(ps, "Port", lcProperties, "port", "389");
      copyPropertyOrDefault(ps, "PseudoColumns", lcProperties, "pseudocolumns", "");
      copyPropertyOrDefault(ps, "Readonly", lcProperties, "readonly", "false");
      copyPropertyOrDefault(ps, "RTK", lcProperties, "rtk", "");
      copyPropertyOrDefault(ps, "Scope", lcProperties, "scope", "WHOLESUBTREE");
      copyPropertyOrDefault(ps, "Server", lcProperties, "server", "");
      copyPropertyOrDefault(ps, "SSLServerCert", lcProperties, "sslservercert", "");
      copyPropertyOrDefault(ps, "SupportEnhancedSQL", lcProperties, "supportenhancedsql", "true");
      copyPropertyOrDefault(ps, "Tables", lcProperties, "tables", "");
      copyPropertyOrDefault(ps, "Timeout", lcProperties, "timeout", "60");
      copyPropertyOrDefault(ps, "UseConnectionPooling", lcProperties, "useconnectionpooling", "false");
      copyPropertyOrDefault(ps, "User", lcProperties, "user", "");
      copyPropertyOrDefault(ps, "Verbosity", lcProperties, "verbosity", "1");
      copyPropertyOrDefault(ps, "Version", lcProperties, "version", "2");
      copyPropertyOrDefault(ps, "Views", lcProperties, "views", "");
      // Extra option names are set with an empty default under their lowercase spelling. This runs
      // after the named properties and before the URL pairs.
      ArrayList<String> extraOptions = getExtraOptionNames();
      for(String option : extraOptions){
        copyPropertyOrDefault(ps, option, lcProperties, option.toLowerCase(), "");
      }
      // Parses the text after the prefix. Parse errors fall to the outer catch and become an
      // LdapSqlException.
      Hashtable<String, String> props = ConnectionStringParser.parse(connectionUrl);
      

      Enumeration<String> urlKeys = props.keys();
      while (urlKeys.hasMoreElements()) {
        String key = urlKeys.nextElement();
        // Values are trimmed, and keys only lose their spaces without being lowercased. Because
        // these writes happen after every Properties-derived write, they are the last values set
        // for their names.
        String value = props.get(key).trim();
        ps.setProperty(key.replace(" ", ""), value);
      }


      // Without pooling, the settings built above are initialised and used. With pooling, the
      // settings pooled for connectionUrl and the same Properties are used, pooling these on first use.
      if (!StringUtils.toBoolean(ps.getProperty("useconnectionpooling"), false)) {
        // Without pooling, each connection gets its own freshly initialised settings object.
        ps.initialize();
      } else {
        // The pool key joins the stripped URL text with a TreeMap copy of the normalised
        // Properties. The TreeMap sorts the keys, so the same properties supplied in a different
        // insertion order produce the same key string, for example "Server=h{port=636, user=a}".
        // Any difference in URL text or property values gives a different key.
        ps = logger.getPooledSettings(connectionUrl + new TreeMap<Object, Object>(lcProperties), ps);
      }
      
      // The connection is built from whichever settings object was chosen above, then given this
      // driver, the normalised Properties and the original unstripped URL.
      LDAPConnection connection = new LDAPConnection(ps);
      connection.setDriver(this, lcProperties);
      connection.setUrl(url);
      return connection;
    } catch (Exception ex) {
      // Any exception from copying, parsing, pooling or connection construction is rethrown with
      // its message only, without attaching the original exception.
      throw new LdapSqlException(ex.getMessage());
    }
  }

  /**
   * Major and minor versions are both reported as 0.
   */
  public int getMajorVersion() {
    return 0;
  }

  public int getMinorVersion() {
    return 0;
  }

  /**
   * Reports a fixed, ordered list of known properties for the given URL and Properties. A null
   * Properties argument is treated as empty, so every fallback value comes from the defaults
   * written below.
   */
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties dbProps) throws SQLException {
    if (dbProps == null) {
      dbProps =  new Properties();
    }
	  
    String connectionUrl = "";
    // Same prefix stripping as in connect, so "jdbc:ldap:Port=636" yields "Port=636".
    if (url.toLowerCase().startsWith(CDATA_URL_PREFIX) && url.length() > CDATA_URL_PREFIX.length()) {
      connectionUrl = url.substring(CDATA_URL_PREFIX.length()+1);
    } else if (url.toLowerCase().startsWith(LDAP_URL_PREFIX) && url.length() > LDAP_URL_PREFIX.length()) {
      connectionUrl = url.substring(LDAP_URL_PREFIX.length()+1);
    }
    
    
    // Starts empty. Only a URL that starts with one of the prefixes exactly as written is parsed;
    // any other URL contributes no pairs, and all values then come from dbProps or the defaults.
    Hashtable<String, String> props = new Hashtable<String, String>();

    if (url != null && (url.startsWith(LDAP_URL_PREFIX) || url.startsWith(CDATA_URL_PREFIX))) {
      try {
        props  = ConnectionStringParser.parse(connectionUrl);
      } catch (Exception ex) {
        throw new LdapSqlException(ex.getMessage());
      }
    }

    // Working table of descriptors built from URL pairs. Entries are later claimed by the known
    // property blocks, and URL keys matching no known name are never added to the reported list.
    Hashtable<String, PropertyDescriptor> values = new Hashtable<String, PropertyDescriptor>();

    Enumeration<String> keys = props.keys();
    while (keys.hasMoreElements()) {
      String key = keys.nextElement();
      String value = props.get(key).trim();
      // Descriptors are keyed by the space-stripped, lowercased key but keep the original key as
      // their name until a known property below overwrites it.
      values.put(key.replace(" ", "").toLowerCase(), new PropertyDescriptor(key, value, false, null, null));
    }

    // Insertion order here is the order of the returned array: the seven required properties
    // first, then the optional ones.
    List<PropertyDescriptor> propertyDescriptors = new ArrayList<PropertyDescriptor>();
 
    // These locals are reused by every property block below, and each block overwrites all five
    // before using them.
    String name = "";
    String value = "";
    String description = "";
    boolean required = false;
    PropertyDescriptor prop = null;
      
    name = "User";
    // Properties.getProperty is case-sensitive and these lookups use lowercase keys, so a caller
    // key such as "User" is not seen here, and the default applies.
    value = dbProps.getProperty("user", "").toString();
    description = "The distinguished name of a user.";
    required = true;
    // Splitting an empty string yields one empty element, so the length-one test turns it into
    // null choices, meaning free-form input. A single real choice would also become null.
    String[] User_Choices = "".split(",");
    // A descriptor parsed from the URL is matched when its normalised key equals the lowercased
    // name. When matched, it keeps the URL value and takes the name, description,
    // required flag and choices from here. Otherwise the value comes from dbProps, looked up by
    // lowercase key, falling back to the default.
    if(values.containsKey(name.toLowerCase())) {
      // The matched entry is modified in place, so its URL value survives while its metadata is
      // replaced.
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = User_Choices.length == 1 ? null : User_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (User_Choices.length == 1 ? null : User_Choices));
    }
    // Every block adds exactly one descriptor, so the result always has one entry per known
    // property, whatever the URL contains.
    propertyDescriptors.add(prop);
    
    name = "Password";
    value = dbProps.getProperty("password", "").toString();
    description = "The password for the distinguished name of the specified user.";
    required = true;
    String[] Password_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = Password_Choices.length == 1 ? null : Password_Choices;
    } else {
      // Reaching this branch means the URL had no password pair, so the value comes from dbProps
      // key "password" or the empty default.
      prop = new PropertyDescriptor(name, value, required, description, (Password_Choices.length == 1 ? null : Password_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "Server";
    value = dbProps.getProperty("server", "").toString();
    description = "The domain name or IP of the LDAP server.";
    required = true;
    String[] Server_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = Server_Choices.length == 1 ? null : Server_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (Server_Choices.length == 1 ? null : Server_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "Port";
    // Default 389 matches the default that connect writes for Port when it is absent.
    value = dbProps.getProperty("port", "389").toString();
    description = "The port the LDAP server is running on.";
    required = true;
    String[] Port_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = Port_Choices.length == 1 ? null : Port_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (Port_Choices.length == 1 ? null : Port_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "BaseDN";
    value = dbProps.getProperty("basedn", "").toString();
    description = "The base portion of the distinguished name, used for limiting results to specific subtrees.";
    required = true;
    String[] BaseDN_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = BaseDN_Choices.length == 1 ? null : BaseDN_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (BaseDN_Choices.length == 1 ? null : BaseDN_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "Version";
    // Default "2" agrees with the Version default that connect applies.
    value = dbProps.getProperty("version", "2").toString();
    description = "The LDAP version used to connect to and communicate with the server.";
    required = true;
    String[] Version_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = Version_Choices.length == 1 ? null : Version_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (Version_Choices.length == 1 ? null : Version_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "AuthMechanism";
    // AuthMechanism is reported as required, but it still falls back to SIMPLE when neither the
    // URL nor dbProps supplies it.
    value = dbProps.getProperty("authmechanism", "SIMPLE").toString();
    description = "The authentication mechanism to be used when connecting to the LDAP server.";
    required = true;
    // Three comma-separated entries, so the length test keeps them and the descriptor lists
    // SIMPLE, DIGESTMD5 and NEGOTIATE as choices.
    String[] AuthMechanism_Choices = "SIMPLE,DIGESTMD5,NEGOTIATE".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = AuthMechanism_Choices.length == 1 ? null : AuthMechanism_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (AuthMechanism_Choices.length == 1 ? null : AuthMechanism_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "Scope";
    value = dbProps.getProperty("scope", "WHOLESUBTREE").toString();
    description = "Whether to limit the scope of the search to the whole subtree (BaseDN and all of its descendants), a single level (BaseDN and its direct descendants), or the base object (BaseDN only).";
    required = true;
    // Three choices are reported; WHOLESUBTREE is also the fallback value connect uses.
    String[] Scope_Choices = "WHOLESUBTREE,SINGLELEVEL,BASEOBJECT".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = Scope_Choices.length == 1 ? null : Scope_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (Scope_Choices.length == 1 ? null : Scope_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "AutoCache";
    value = dbProps.getProperty("autocache", "false").toString();
    description = "Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .";
    // From here on every property is reported as optional.
    required = false;
    String[] AutoCache_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = AutoCache_Choices.length == 1 ? null : AutoCache_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (AutoCache_Choices.length == 1 ? null : AutoCache_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "CacheConnection";
    value = dbProps.getProperty("cacheconnection", "").toString();
    // Reported only as text. Nothing in this method checks the relationship with CacheProvider
    // described here.
    description = "The connection string for the cache database. Always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data.";
    required = false;
    String[] CacheConnection_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = CacheConnection_Choices.length == 1 ? null : CacheConnection_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (CacheConnection_Choices.length == 1 ? null : CacheConnection_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "CacheDriver";
    value = dbProps.getProperty("cachedriver", "").toString();
    description = "The database driver to be used to cache data.";
    required = false;
    String[] CacheDriver_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = CacheDriver_Choices.length == 1 ? null : CacheDriver_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (CacheDriver_Choices.length == 1 ? null : CacheDriver_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "CacheLocation";
    value = dbProps.getProperty("cachelocation", "").toString();
    description = "Specifies the path to the cache when caching to a file.";
    required = false;
    String[] CacheLocation_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = CacheLocation_Choices.length == 1 ? null : CacheLocation_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (CacheLocation_Choices.length == 1 ? null : CacheLocation_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "CacheMetadata";
    value = dbProps.getProperty("cachemetadata", "false").toString();
    description = "Whether or not to cache the table metadata to a file store.";
    required = false;
    String[] CacheMetadata_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = CacheMetadata_Choices.length == 1 ? null : CacheMetadata_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (CacheMetadata_Choices.length == 1 ? null : CacheMetadata_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "CacheQueryResult";
    value = dbProps.getProperty("cachequeryresult", "false").toString();
    // The reported fallback is "false", matching the CacheQueryResult default used in connect.
    description = "With AutoCache set, caches each row read from a SELECT query's results. Without this, the provider will attempt to fully replicate the table before executing the actual query against the replication database.";
    required = false;
    String[] CacheQueryResult_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = CacheQueryResult_Choices.length == 1 ? null : CacheQueryResult_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (CacheQueryResult_Choices.length == 1 ? null : CacheQueryResult_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "Offline";
    value = dbProps.getProperty("offline", "false").toString();
    description = "Use offline mode to get the data from the cache instead of the live source.";
    required = false;
    String[] Offline_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = Offline_Choices.length == 1 ? null : Offline_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (Offline_Choices.length == 1 ? null : Offline_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "FirewallPassword";
    value = dbProps.getProperty("firewallpassword", "").toString();
    description = "A password used to authenticate to a proxy-based firewall.";
    required = false;
    String[] FirewallPassword_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = FirewallPassword_Choices.length == 1 ? null : FirewallPassword_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (FirewallPassword_Choices.length == 1 ? null : FirewallPassword_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "FirewallPort";
    value = dbProps.getProperty("firewallport", "").toString();
    description = "The TCP port for a proxy-based firewall.";
    required = false;
    String[] FirewallPort_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = FirewallPort_Choices.length == 1 ? null : FirewallPort_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (FirewallPort_Choices.length == 1 ? null : FirewallPort_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "FirewallServer";
    value = dbProps.getProperty("firewallserver", "").toString();
    description = "The name or IP address of a proxy-based firewall.";
    required = false;
    String[] FirewallServer_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = FirewallServer_Choices.length == 1 ? null : FirewallServer_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (FirewallServer_Choices.length == 1 ? null : FirewallServer_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "FirewallType";
    value = dbProps.getProperty("firewalltype", "NONE").toString();
    description = "The protocol used by a proxy-based firewall.";
    required = false;
    // Four entries, so the descriptor carries the choices NONE, TUNNEL, SOCKS4 and SOCKS5, with
    // NONE as the fallback.
    String[] FirewallType_Choices = "NONE,TUNNEL,SOCKS4,SOCKS5".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = FirewallType_Choices.length == 1 ? null : FirewallType_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (FirewallType_Choices.length == 1 ? null : FirewallType_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "FirewallUser";
    value = dbProps.getProperty("firewalluser", "").toString();
    description = "The user name to use to authenticate with a proxy-based firewall.";
    required = false;
    String[] FirewallUser_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = FirewallUser_Choices.length == 1 ? null : FirewallUser_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (FirewallUser_Choices.length == 1 ? null : FirewallUser_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "Logfile";
    value = dbProps.getProperty("logfile", "").toString();
    description = "A path to the log file.";
    required = false;
    String[] Logfile_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = Logfile_Choices.length == 1 ? null : Logfile_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (Logfile_Choices.length == 1 ? null : Logfile_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "MaxLogFileSize";
    value = dbProps.getProperty("maxlogfilesize", "").toString();
    description = "A string specifying the maximum size in bytes for a log file (ex: 10MB).  When the limit is hit, a new log is created in the same folder with the date and time appended to the end.";
    required = false;
    String[] MaxLogFileSize_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = MaxLogFileSize_Choices.length == 1 ? null : MaxLogFileSize_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (MaxLogFileSize_Choices.length == 1 ? null : MaxLogFileSize_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "Verbosity";
    value = dbProps.getProperty("verbosity", "1").toString();
    description = "The verbosity level that determines the amount of detail included in the log file.";
    required = false;
    String[] Verbosity_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = Verbosity_Choices.length == 1 ? null : Verbosity_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (Verbosity_Choices.length == 1 ? null : Verbosity_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "ConnectOnOpen";
    value = dbProps.getProperty("connectonopen", "false").toString();
    description = "Species whether to connect to the LDAP when the connection is opened.";
    required = false;
    String[] ConnectOnOpen_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = ConnectOnOpen_Choices.length == 1 ? null : ConnectOnOpen_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (ConnectOnOpen_Choices.length == 1 ? null : ConnectOnOpen_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "FollowReferrals";
    // The fallback is the uppercase "FALSE", the same spelling connect writes for FollowReferrals.
    value = dbProps.getProperty("followreferrals", "FALSE").toString();
    description = "Whether or not to follow LDAP referrals returned by the LDAP server.";
    required = false;
    String[] FollowReferrals_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = FollowReferrals_Choices.length == 1 ? null : FollowReferrals_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (FollowReferrals_Choices.length == 1 ? null : FollowReferrals_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "Other";
    value = dbProps.getProperty("other", "").toString();
    description = "The other parameters necessary to connect to a data source, such as username and password, when applicable.";
    required = false;
    String[] Other_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = Other_Choices.length == 1 ? null : Other_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (Other_Choices.length == 1 ? null : Other_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "PoolIdleTimeout";
    value = dbProps.getProperty("poolidletimeout", "").toString();
    description = "The allowed idle time for a connection.";
    required = false;
    String[] PoolIdleTimeout_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = PoolIdleTimeout_Choices.length == 1 ? null : PoolIdleTimeout_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (PoolIdleTimeout_Choices.length == 1 ? null : PoolIdleTimeout_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "PoolMaxSize";
    // The reported fallback "100" mirrors the PoolMaxSize default in connect.
    value = dbProps.getProperty("poolmaxsize", "100").toString();
    description = "The maximum connections in the pool.";
    required = false;
    String[] PoolMaxSize_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = PoolMaxSize_Choices.length == 1 ? null : PoolMaxSize_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (PoolMaxSize_Choices.length == 1 ? null : PoolMaxSize_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "PoolWaitTime";
    value = dbProps.getProperty("poolwaittime", "").toString();
    description = "The max seconds to wait for an available connection.";
    required = false;
    String[] PoolWaitTime_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = PoolWaitTime_Choices.length == 1 ? null : PoolWaitTime_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (PoolWaitTime_Choices.length == 1 ? null : PoolWaitTime_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "PseudoColumns";
    value = dbProps.getProperty("pseudocolumns", "").toString();
    description = "Indicates whether or not to include pseudo columns as columns to the table.";
    required = false;
    String[] PseudoColumns_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = PseudoColumns_Choices.length == 1 ? null : PseudoColumns_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (PseudoColumns_Choices.length == 1 ? null : PseudoColumns_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "Readonly";
    value = dbProps.getProperty("readonly", "false").toString();
    description = "You can use this property to enforce read-only access to LDAP from the provider.";
    required = false;
    String[] Readonly_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = Readonly_Choices.length == 1 ? null : Readonly_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (Readonly_Choices.length == 1 ? null : Readonly_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "RTK";
    // Reported like any other optional property, with an empty fallback. getRTK is not consulted
    // here.
    value = dbProps.getProperty("rtk", "").toString();
    description = "The runtime key used for licensing.";
    required = false;
    String[] RTK_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = RTK_Choices.length == 1 ? null : RTK_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (RTK_Choices.length == 1 ? null : RTK_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "SSLServerCert";
    value = dbProps.getProperty("sslservercert", "").toString();
    description = "The certificate to be accepted from the server when connecting using TLS/SSL.";
    required = false;
    String[] SSLServerCert_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = SSLServerCert_Choices.length == 1 ? null : SSLServerCert_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (SSLServerCert_Choices.length == 1 ? null : SSLServerCert_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "SupportEnhancedSQL";
    value = dbProps.getProperty("supportenhancedsql", "true").toString();
    description = "Enhances SQL functionality beyond what can be supported through the API directly, by enabling in-memory client-side processing.";
    required = false;
    String[] SupportEnhancedSQL_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = SupportEnhancedSQL_Choices.length == 1 ? null : SupportEnhancedSQL_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (SupportEnhancedSQL_Choices.length == 1 ? null : SupportEnhancedSQL_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "Timeout";
    // Fallback "60", matching the Timeout default used in connect.
    value = dbProps.getProperty("timeout", "60").toString();
    description = "The value in seconds until the timeout error is thrown, canceling the operation.";
    required = false;
    String[] Timeout_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = Timeout_Choices.length == 1 ? null : Timeout_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (Timeout_Choices.length == 1 ? null : Timeout_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "UseConnectionPooling";
    // Reports the same flag that connect reads to choose between fresh and pooled settings.
    value = dbProps.getProperty("useconnectionpooling", "false").toString();
    description = "Enables connection pooling.";
    required = false;
    String[] UseConnectionPooling_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = UseConnectionPooling_Choices.length == 1 ? null : UseConnectionPooling_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (UseConnectionPooling_Choices.length == 1 ? null : UseConnectionPooling_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "Location";
    value = dbProps.getProperty("location", "").toString();
    description = "A path to the directory that contains the schema files defining tables, views, and stored procedures.";
    required = false;
    String[] Location_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = Location_Choices.length == 1 ? null : Location_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (Location_Choices.length == 1 ? null : Location_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "Tables";
    value = dbProps.getProperty("tables", "").toString();
    description = "Comma-separated list of tables to be listed. For example: Tables=TableA,TableB,TableC.";
    required = false;
    String[] Tables_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = Tables_Choices.length == 1 ? null : Tables_Choices;
    } else {
      prop = new PropertyDescriptor(name, value, required, description, (Tables_Choices.length == 1 ? null : Tables_Choices));
    }
    propertyDescriptors.add(prop);
    
    name = "Views";
    value = dbProps.getProperty("views", "").toString();
    description = "Comma-separated list of Views to be listed. For example: Views=ViewsA,ViewsB,ViewsC.";
    required = false;
    String[] Views_Choices = "".split(",");
    if(values.containsKey(name.toLowerCase())) {
      prop = values.get(name.toLowerCase());
      prop.description = description;
      prop.name = name;
      prop.required = required;
      prop.choices = Views_Choices.length == 1 ? null : Views_Choices;
    } else {
      // Last block. The extra option names used by connect are not reported by this method.
      prop = new PropertyDescriptor(name, value, required, description, (Views_Choices.length == 1 ? null : Views_Choices));
    }
    propertyDescriptors.add(prop);
    
      // Convert the descriptors to DriverPropertyInfo; the user and password names get a trailing space
      List<DriverPropertyInfo> propertyInfos = new ArrayList<DriverPropertyInfo>();
      // Walks the descriptors in insertion order, so the array index follows the block order
      // above.
      for(int i = 0; i < propertyDescriptors.size(); i++) {

        name = propertyDescriptors.get(i).name;
        // Matches case-insensitively, so the trailing space is added to both the User and Password
        // names whether the name came from a block or from a URL key.
        if (name.equalsIgnoreCase("user")) {
          name = name + " ";
        } else if (name.equalsIgnoreCase("password")) {
          name = name + " ";
        }
        propertyInfos.add(createPropertyInfo(name, propertyDescriptors.get(i).value, propertyDescriptors.get(i).required, propertyDescriptors.get(i).description, propertyDescriptors.get(i).choices));
      }
      
      // The zero-length array argument only fixes the element type; toArray allocates the
      // correctly sized result.
      return propertyInfos.toArray(new DriverPropertyInfo[0]);
  }

  /**
   * Writes one setting from the normalised Properties. An InputStream value is passed through as
   * the object itself, and anything else goes through getProperty with the default.
   */
  private static void copyPropertyOrDefault(ProviderSettings ps, String propertyName, Properties dbProps, String key, String defaultValue) {
	    Object value = dbProps.get(key);
	    // InputStream is tested first because getProperty only returns String values and would
	    // otherwise drop a stream.
	    if (value instanceof InputStream) {
	      ps.setProperty(propertyName, value);
	    } else {
	      // Properties.getProperty treats a non-String value as absent, so a value such as an
	      // Integer 636 under "port" falls back to the default "389".
	      ps.setProperty(propertyName, dbProps.getProperty(key, defaultValue).toString());
	    }
  }
  
  /**
   * Copies the five fields into a DriverPropertyInfo. The value given to the constructor is
   * immediately replaced by the value argument.
   */
  private DriverPropertyInfo createPropertyInfo(String name, String value, boolean required, String description, String[] choices) {
    DriverPropertyInfo propertyDescriptor = new DriverPropertyInfo(name, null);
    // A null value stays null. Otherwise the String is stored as it is, because toString on a
    // String returns the same text.
    propertyDescriptor.value = value != null ? value.toString() : null;
    propertyDescriptor.required = required;
    propertyDescriptor.description = description;
    propertyDescriptor.choices = choices;
  
    return propertyDescriptor;
  }
  
  
  /**
   * Reports the driver as not JDBC compliant.
   */
  public boolean jdbcCompliant() {
    return false;
  }

  /**
   * The driver has no parent logger.
   */
  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    // Always throws, so callers of getParentLogger must handle SQLFeatureNotSupportedException.
    throw new SQLFeatureNotSupportedException("Not supported yet.");
  }
  
  /**
   * Mutable holder with public fields, so getPropertyInfo can update entries parsed from the URL
   * in place before converting them. It is an inner class, so each instance is tied to the driver
   * instance that created it.
   */
  private class PropertyDescriptor {
    public String name;
    public String value;
    public boolean required;
    public String description;
    public String[] choices;
  
    /**
     * Stores the arguments unchanged. choices may be null, which means free-form input.
     */
    public PropertyDescriptor(String name, String value, boolean required, String description, String[] choices) {
      this.name = name;
      this.value = value;
      this.required = required;
      this.description = description;
      this.choices = choices;
    }
  }
}
