/*
 * Singleton that loads the UI string bundle for the fixed locale en_US and returns its entries by
 * numeric id.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class Localizer
{

    private String localeName;
    private StringTable bundle;
    private static Localizer instance;
    public Localizer(){
    	localeName = "en_US";
    }
    
    public static Localizer getInstance()
    {
        if(instance == null)
            instance = new Localizer();
        return instance;
    }

    public final void loadUiResources()
    {
        try{
        	bundle = loadBundle("UIResources");
        }catch(Exception e){      
            System.out.println("Exception while loading UIResources");
        }
     
    }

    private StringTable loadBundle(String name)
    {
    	StringTable stbl = null;
        // For name UIResources this reads /locale/l10n/UIResources_en_US.properties; a missing
        // resource leaves the result null.
        InputStream in = getClass().getResourceAsStream((new StringBuffer()).append("/locale/l10n/").append(name).append("_").append(localeName).append(".properties").toString());
        try {
			if(in!=null) stbl = StringTable.load(localeName, in, name);
		} catch (IOException e) {
			e.printStackTrace(); 
			return null;
		}
		
		return stbl;
		  
    }
    
   
    /**
     * loadUiResources must have stored a bundle first; otherwise bundle is null and this call
     * throws.
     */
    public final String getString(int id)
    {
        return bundle.getEntry(id);
    }
}
