/*
 * Serializes a stream of results as an Atom feed, collecting XML text in a buffer and writing it
 * out after every public write call. beginResponse picks the channel item and the operation. The
 * first call to writeItem, writeError or endResponse then emits the feed header once. That header
 * declares, in the root tag, every namespace prefix the channel and the first item use. The prefix
 * table built there is shared with each XmlSerializer, so later items reuse those declarations.
 * endResponse appends the closing root tag, so it must be the last write.
 */
package SymeVio;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class AtomResponseWriter implements ResponseWriter
{
    public static final String ATOM_CONTENT_TYPE = "application/atom+xml";
    public static final int HTTP_NOT_IMPLEMENTED = 501;

    public static final String GENERATOR_NAME = "FeedHub - http://www.feedhub.example";
    

    /**
     * Holds XML not yet sent; flushBuffer replaces it with an empty buffer only after a successful
     * write, so text stays here when writing fails.
     */
    private StringBuffer buffer = new StringBuffer();
    /**
     * Ensures the root element and its declarations are written once; each public write method
     * checks it before appending anything.
     */
    private boolean headerWritten = false;

    /**
     * Taken lazily from the context by beginResponse, writeHeader or writeError, whichever runs
     * first.
     */
    private ResultItem channel = null;           
    
    /**
     * Preferred destination; when null, flushBuffer falls back to the context's responseStream,
     * and when both are null the buffered text is discarded.
     */
    public OutputStream output = null;
    public boolean flushOnWrite = true;
   
    private NamespaceDeclarer namespaces = new NamespaceDeclarer();

	/**
	 * Maps each prefix to its full xmlns declaration; a present key means the prefix is already in
	 * the root tag, which prevents duplicate attributes, and the serializers receive the table to
	 * resolve prefixes.
	 */
	private Hashtable declaredPrefixes = new Hashtable ();
    /**
     * Set by beginResponse and written as XML right after the root tag is closed.
     */
    private OperationDef operation = null;

    public AtomResponseWriter()
    {
    }
 
    private void writeHeader(RequestContext ctx, ResultItem item)
    {        
        this.headerWritten = true;
        this.buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        // The root tag is left open so declarations can be appended until the closing bracket is
        // added further down.
        buffer.append("<feed xmlns=\"http://www.w3.org/2005/Atom\" ");        
        buffer.append("xmlns:rsb=\"http://www.feedhub.example/ns?RsbOps/v2/\" ");
        buffer.append("xmlns:dc=\"http://purl.org/dc/elements/1.1/\" ");
		// Registering the fixed prefixes keeps the channel and item scans from declaring them a
		// second time.
		this.declaredPrefixes.put("rsb", "xmlns:rsb=\"http://www.feedhub.example/ns?RsbOps/v2/\"");
        buffer.append("xmlns:x" + "=\"http://www.feedhub.example/ns?RsbOps/v2/anonymous/\" ");
		this.declaredPrefixes.put("x","xmlns:" + "x" + "=\"http://www.feedhub.example/ns?RsbOps/v2/anonymous/\"");
		this.declaredPrefixes.put("dc", "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"");                                    
            
        if (ctx != null && this.channel == null) 
        {
            this.channel = ctx.getChannel();
        }     
        
        if (this.channel != null)
        {   
           this.channel.setAttrQuietly("rss:generator", FeedUtils.escapeXml(GENERATOR_NAME));
           
           // Channel namespaces are added only for prefixes not yet registered; a channel mapping
           // for "rsb" is skipped because that prefix was fixed above.
           HashMap ns = this.channel.getNamespaces();
           Enumeration e = FeedUtils.keys(ns);
           while (e.hasMoreElements()) 
           {
              String prefix    = (String) e.nextElement();
              String namespace = (String)ns.get(prefix);

              this.namespaces.declare(prefix, namespace);
              if (declaredPrefixes.get(prefix) == null)
              {
				  declaredPrefixes.put(prefix, namespaces.declaration);  
				  buffer.append(" " + namespaces.declaration);
              }
           }   
           declareNamespaces(this.channel); 
        }     
        
        // The first item's prefixes also go into the root tag, since items are serialized later
        // inside this element using the same prefix table.
        if (item != null) declareNamespaces(item);
        
        buffer.append(">");

        if (this.operation != null)
        {
            buffer.append(this.operation.toXml());
        }
        if (this.channel != null)
        {
			// The channel's own fields are serialized into the feed head with the prefixes
			// collected so far.
			XmlSerializer xmlSerializer = new XmlSerializer(declaredPrefixes, true, this.channel);
			xmlSerializer.atomFormat = true;
			xmlSerializer.wrapped = false;

			buffer.append(xmlSerializer.serialize());
        }
        else
        {
            // Without a channel, a generator element is the only header content.
            buffer.append("<generator uri=\"http://www.feedhub.example\" version=\"v2\">" +  FeedUtils.escapeXml(GENERATOR_NAME) +  "</generator>");

        }
    }
    
    /**
     * Scans the item's attribute names and declares the text before the first colon as a prefix
     * when it is not yet known. A prefix the item maps to a namespace gets that URI, and an
     * unmapped one is bound to the anonymous namespace. A name with no colon only makes sure "x"
     * exists. For "geo:lat" followed by "geo:long", only the first adds a declaration.
     */
    private void declareNamespaces(ResultItem item)
    {
        Vector fields = item.findAttrs(null, false);
        
        for (int i=0; i < fields.size(); i++)
        {
            String field = (String)fields.elementAt(i);
            int pos = field.indexOf(':');
            if (pos != -1)
            {
                String prefix = field.substring(0, pos);
                if (!prefix.equals("rss") && declaredPrefixes.get(prefix) == null) // rss:title, rss:description, ...
                {
                    String ns = item.getNamespace(prefix);
                    if (ns != null) 
                    {
                        this.namespaces.declare(prefix, ns);
                        declaredPrefixes.put(prefix, namespaces.declaration);   
                        buffer.append(" " + this.namespaces.declaration);
                    } 
                    else 
                    {
						declaredPrefixes.put(prefix, "xmlns:" + prefix + "=\"http://www.feedhub.example/ns?RsbOps/v2/anonymous/\"");
                        buffer.append(" xmlns:" + prefix + "=\"http://www.feedhub.example/ns?RsbOps/v2/anonymous/\"");
                    }
                }
            }
            else
            {
				if(declaredPrefixes.get("x") == null)//anonymous namespace
				{
					declaredPrefixes.put("x", "xmlns:x" + "=\"http://www.feedhub.example/ns?RsbOps/v2/anonymous/\"");
                    buffer.append(" xmlns:x" + "=\"http://www.feedhub.example/ns?RsbOps/v2/anonymous/\"");
				}                    
            }         
        }
    }
    
    @Override
    public void writeItem(RequestContext ctx, ResultItem item) throws LdapException
    {
        if (!this.headerWritten)
        {
            writeHeader(ctx, item);
            this.headerWritten = true;
        }
		// Each item is given the shared prefix table so it can rely on the header's declarations
		// instead of repeating them.
		XmlSerializer xmlSerializer = new XmlSerializer(this.declaredPrefixes, false, item);
		xmlSerializer.atomFormat = true;
		this.buffer.append(xmlSerializer.serialize());

        // Flushing after every item sends the feed out incrementally instead of holding it all in
        // memory.
        flushBuffer(ctx);
    }
    
    @Override
    public void endResponse(RequestContext ctx) throws LdapException
    {
        // With no items written, the header is still emitted, so an empty response is a complete
        // feed: header followed by the closing tag.
        if (!this.headerWritten)
        {
            writeHeader(ctx, null);
            this.headerWritten = true;
        }   
      
        buffer.append("</feed>\n");
      
        flushBuffer(ctx);
    }

    private void flushBuffer(RequestContext ctx) throws LdapException
    {
        try
        {
            // The whole buffer is converted and written in one call, then flushed.
            byte[] data = StringCodec.toBytes(buffer.toString());
                                
            
            OutputStream out = output;
            if (out == null)
            {
                if (ctx.responseStream != null) out = ctx.responseStream;
            }
            if (out != null)
            {
                out.write(data);
                out.flush();
            }
    
            this.buffer = new StringBuffer();  
        }
        catch (Exception ex)
        {
            // Any failure, including one during conversion, is reported as an LdapException
            // carrying the formatted cause.
            throw new LdapException("rsb:atom_repsonse", "Unable to write an ATOM feed to the response stream." + 
                                                         "The write failed because of the following error."+ ExceptionFormatter.format(ex));
        }
    }
        
    @Override
    public void writeError(RequestContext ctx, LdapException ex) throws LdapException
    {
        // Concatenating with "" turns a null message into the text "null" before it is escaped
        // below.
        String details = ex.getMessage() + "";  
        if (!this.headerWritten) 
        {   
            int statusCode = 0;
      
            ErrorReporter reporter = ServerContext.getErrorReporter();
            if (reporter != null)
            {
                if (statusCode != 0)
                {
                    try { reporter.getResponse().sendError(HTTP_NOT_IMPLEMENTED, details); } catch (Exception e) { }
                }
            }
            if (ctx != null && this.channel == null) 
            {
                this.channel = ctx.getChannel();
            }
            // Before the header exists, the error overwrites the channel's title and description,
            // so the feed head itself reports the error code and message.
            if (this.channel != null)
            {
                this.channel.setAttr("rss:title", "Error code: " + ex.getCode()); 
                this.channel.setAttr("rss:description", "Error : " +  ex.getMessage());
            }
            
            writeHeader(ctx, null);
            this.headerWritten = true;
        }   
      
        // These elements use the rsb prefix declared in the header; when the header was already
        // written, they follow the items already sent.
        buffer.append("<rsb:ecode>" + FeedUtils.escapeXml(ex.getCode()) + "</rsb:ecode>");
        buffer.append("<rsb:emessage>" + FeedUtils.escapeXml(details) + "</rsb:emessage>");       
      
        flushBuffer(ctx);
    }   
       
    @Override
    public void beginResponse(RequestContext context) throws LdapException
    {
        if (channel == null) channel = context.getChannel();

        // The operation comes from the top frame of the runtime stack when there is one; otherwise
        // it is looked up by the channel's "_opname" attribute.
        if (context.runtime.frames.size() > 0) 
        {
            OperationFrame frame = (OperationFrame)context.runtime.frames.peek();
            if (frame != null) this.operation = frame.getOperation();
        }
        else 
        {
            String id = channel.getAttr("_opname", false);
            if (id != null)
            {
                this.operation = (OperationDef)context.runtime.operations.get(id);
            }
        }
    }    
}
