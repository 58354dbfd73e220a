import java.io.InputStream;

/**
 * A byte stream over a record store (mode 0: buffer holds the record, position reads it, filled
 * marks the end of the data; writeMode 1 or 2 writes it back on close) or over the resource files
 * "/name.0", "/name.1", ... (mode 1: read through input in chunks of position bytes, totalLength
 * bytes in all; chunkIndex is the file open, filled the bytes read from it).
 */
public final class StreamReader 
{  
    public int length;    
    public int filled;
    public int position;  
    public int totalLength; 
    public int chunkLength;  
    public int chunkIndex;
    public int bufferSize;
    public byte writeMode; 
    
    public byte mode;    
    
    public boolean complete;
        
    public Bytes name;
    
    public byte[] buffer;       
    
    public byte[] data;
    
    public InputStream input;       
    
    public StreamReader(Bytes name, byte writeMode, int kind)
    {
        mode = (byte)kind;
        
        GameState.openRecordStore(name, writeMode, 1024, true, this);
    }
    
    public StreamReader(Bytes name, byte writeMode, int capacity, int kind)
    {
        mode = (byte)kind;
        
        GameState.openRecordStore(name, writeMode, capacity, true, this);
    }
    
    public StreamReader(Bytes name, int kind)
    {
        mode = (byte)kind;
        
        buffer = new byte[4];
        
        this.name = new Bytes(); 
        
        GameScreen2.append(new byte[] { 47, 0 }, this.name);
        GameScreen2.append(name.data, this.name);
        GameScreen2.append(new byte[] { 46, 0 }, this.name);
        
        int length = 0;
        int total = 0;
        
        GameState.openChunk(0, this);
       
        if (input != null) 
        {
            totalLength = 4096;  
            
            chunkLength = totalLength;
            
            length =  GameState.readInt(this);
            total  =  GameState.readInt(this);
            
            if(length == 0 || total < length) length = total;
              
            chunkLength = length;
             
            totalLength = total;
            
            position = length;
                
            GameScreen2.seekStream(0, this);    
        }
    }
}
