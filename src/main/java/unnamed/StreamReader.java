package unnamed;

import java.io.InputStream;

public final class StreamReader 
{  
    public int size;    
    public int bufferLength;
    public int pos;  
    public int capacity; 
    public int limit;  
    public byte state; 
    
    public byte mode;    
    
    public boolean closed;
        
    public ByteString path;
    
    public byte[] buffer;       
    
    public byte[] scratch;
    
    public InputStream input;       
    
    public StreamReader(ByteString src, byte byT, int kind)
    {
        mode = (byte)kind;
        
        BoardNode.initBuffer(src, byT, 1024, true, this);
    }
    
    public StreamReader(ByteString name, byte byT, int capacity, int kind)
    {
        mode = (byte)kind;
        
        BoardNode.initBuffer(name, byT, capacity, true, this);
    }
    
    public StreamReader(ByteString name, int i)
    {
        mode = (byte)i;
        
        buffer = new byte[4];
        
        path = new ByteString(); 
        
        ByteString zz =  BoardNode.makeString((byte)47).append(name).append( BoardNode.makeString((byte)46));
        
        GameView.append(zz, path);       
        
        int length = 0;
        int sz = 0;
        
        GameView.setPosition(0, this);
       
        if (input != null) 
        {
            capacity = 4096;  
            
            limit = capacity;
            
            length =  BoardNode.readInt(this);
            sz  =  BoardNode.readInt(this);
            
            bufferLength += 8;            
            
            if(length == 0 || sz < length) length = sz;
              
            limit = length;
             
            capacity = sz;
            
            size = length;
                
            BoardNode.seekStream(0, this);    
        }
    }
}
