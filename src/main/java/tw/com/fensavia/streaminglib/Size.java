/*
 * Holds a width, height and encode type. The no-argument constructor gives 640x480, type 0 and
 * leaves inited false. The three-argument constructor sets inited true, and no setter changes it.
 */
package tw.com.fensavia.streaminglib;

public class Size
{
    private int width;
    private int height;
	private int encodeType;
    private boolean inited = false;
	
    public Size(){
        width = 640;
        height = 480;
        encodeType = 0;
    }
        
    public Size(int width,int height,int encodeType){
        this.width = width;
        this.height = height;
        this.encodeType = encodeType;
        this.inited = true;
    }
    
    public int getWidth(){
        return width;
    }
    
    public int getHeight(){
        return height;
    }

	public int getEncodeType() {
        return encodeType;
    }
    
    public void setWidth(int width){
        this.width = width;
    }
    
    public void setHeight(int height){
        this.height = height;
    }

	public void setEncodeType(int type) {
        this.encodeType = type;
    }
	
    public boolean getInited(){
        return inited;
    }
	
    @Override
    public String toString(){
        // Leaves out the encode type, so the default gives "640x480".
        return String.valueOf(width)+"x"+String.valueOf(height);
    }
}
