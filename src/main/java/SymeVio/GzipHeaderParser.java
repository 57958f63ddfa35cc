/*
 * Walks a gzip member header field by field in the layout of RFC 1952. Each state reads the bytes
 * it asked for with expect and then requests the next field. The flag byte decides which optional
 * fields follow, and expect(0) marks the end of the header.
 */
package SymeVio;

class GzipHeaderParser extends StateParser
{
    /**
     * The header's flag byte, tested against FEXTRA, FNAME, FCOMMENT and FHCRC in the order those
     * fields appear.
     */
    int flags = 0;
    int state = 100;
    ByteQueue buffer = new ByteQueue();

    public GzipHeaderParser()
    {
        super();
        expect(3);    
        state = 100;        
    }

    @Override
    public void onData(byte[] packet, int offset, int inputSize)
    {
        switch(state)
        {
              case 100: 
                        // State 100 receives the two magic bytes and the method byte; the next
                        // read is the single flag byte.
                        state = 110;
                    expect(1); 
                    break;
            // Example: flags 0x18 set FNAME and FCOMMENT, so the states run 140, then 150, then
            // the header ends.
            case 110: 
                    flags = packet[offset]; 
                    state = 120; 
                    // Six bytes cover the modification time, extra-flags and OS fields, which are
                    // skipped.
                    expect(6); 
                    break;
            case 120: //check the flags and calculate the buffer size to read the next set of data
                    if ((flags & FEXTRA ) != 0) { state = 130; expect(2); } 
                    else if ((flags & FNAME  ) != 0) { state = 140; expect(1); } 
                    else if ((flags & FCOMMENT) != 0) { state = 150; expect(1); } 
                    else if ((flags & FHCRC) != 0) { state = 160; expect(2); } 
                    else expect (0); //no further header fields to parse
                    break;
            case 130: //parse extra fields
                    // The extra-field length is little-endian: bytes 0x05 and 0x01 give 5 + 256 =
                    // 261 bytes of extra data.
                    int xlen = (packet[offset  ] & 0xff) + ((packet[offset+1] & 0xff) << 8);
                    if (xlen > 0) { state = 131; expect(xlen); }
                    else if ((flags & FNAME  ) != 0) { state = 140; expect(1); } 
                    else if ((flags & FCOMMENT) != 0) { state = 150; expect(1); } 
                    else if ((flags & FHCRC) != 0) { state = 160; expect(2); } 
                    else expect (0);
                    break;
            case 131: //skip the extra fields
                    expect (0);
                    if ((flags & FNAME  ) != 0) { state = 140; expect(1); } 
                    else if ((flags & FCOMMENT) != 0) { state = 150; expect(1); } 
                    else if ((flags & FHCRC) != 0) { state = 160; expect(2); } 
                    else expect (0);                
                    break;            
            case 140: //check the file name
                    // Name and comment are zero-terminated, so they are read one byte at a time; a
                    // nonzero byte changes neither the state nor the expectation.
                    if (((packet[offset] & 0xff) == 0))
                    {
                        if ((flags & FCOMMENT) != 0) { state = 150; expect(1); } 
                        else if ((flags & FHCRC) != 0) { state = 160; expect(2); } 
                        else expect (0);                        
                    }
                    break;
            case 150: //check the commment
                    if (((packet[offset] & 0xff) == 0))
                    {
                        if ((flags & FHCRC) != 0) { state = 160; expect(2); } 
                        else expect (0);                        
                    }
                    break;
            case 160: //skip the hcrc
                    expect (0);
                    break;
        }     
    }
    
    //constants
    final static int FHCRC = 0x02;
    final static int FEXTRA = 0x04;   
    final static int FNAME = 0x08;
    final static int FCOMMENT = 0x10;
}
