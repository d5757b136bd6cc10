/*
 * Holds process-wide weather state in static fields: a provider weather code mapped to one of the
 * icon constants below, and one temperature string tagged as Celsius or Fahrenheit. isReady
 * reports whether an icon is set, and reset clears all of it.
 */
package com.almero.homedeco.utils;

public class WeatherData {
    public static final int	Rain	 	    = 0;  // 비
    public static final int	Cloudy	 	   = 1;  // 흐림
    public static final int	Sunny	 	   = 2;  // 맑음
    public static final int	Clear			= 3;  // 화창
    public static final int	Windy			= 4;  // 돌풍
    public static final int	PartlySunny	 	= 5;  // 부분적으로 화창
    public static final int	PartlyClear	 	= 6;
    public static final int	Sleet	 	=  7;
    public static final int	Snow			= 8;
    public static final int Fog	 	    = 9;
    public static final int	Thunder	 	= 10;
    public static final int	CloudyThunder	 	= 11;
    public static final int	Dust	 	= 12;
    public static final int	Ice             = 13;
    public static final int	PartlySunnyThunder	= 14;
    public static final int	Hot	 	= 15;
    public static final int	Cold	 	= 16;
    
    /**
     * At most one of mCelsius and mFahrenheit is non-null at a time; setTemperature keeps it that
     * way.
     */
    private static String  mCelsius;
    private static String  mFahrenheit;    
    /**
     * -1 means no icon; it is the value after class load, after reset and after an unmapped code.
     */
    private static int mWeatherIcon;
    
    // 날씨 코드(1부터 시작)에서 1을 뺀 값을 아이콘 종류로 변환한다.
    private static int[] weatherToIcon;
    /**
     * Slots left unassigned, such as 11 to 13, 17, 38 and 39, keep Java's default 0, which equals
     * Rain.
     */
    static
    {
    	 weatherToIcon = new int[45];
         weatherToIcon[0] = Sunny;
         weatherToIcon[1] = Sunny;
         weatherToIcon[2] = PartlySunny;
         weatherToIcon[3] = PartlySunny;         
         weatherToIcon[4] = PartlySunny;
         weatherToIcon[5] = Cloudy;
         weatherToIcon[6] = Cloudy;
         weatherToIcon[7] = Cloudy;
         weatherToIcon[8] = Cloudy;
         weatherToIcon[9] = Fog;
         weatherToIcon[10] = Fog;
         weatherToIcon[14] = Thunder;
         weatherToIcon[15] = CloudyThunder;         
         weatherToIcon[16] = PartlySunnyThunder;         
         weatherToIcon[18] = Windy;
         weatherToIcon[19] = Windy;
         weatherToIcon[20] = Windy;
         weatherToIcon[21] = Sunny;
         weatherToIcon[22] = Snow;         
         weatherToIcon[23] = Ice;
         weatherToIcon[24] = Sleet;
         weatherToIcon[25] = Sleet;         
         weatherToIcon[26] = Hot;
         weatherToIcon[27] = Cold;
         weatherToIcon[28] = Sleet;
         weatherToIcon[29] = Hot;
         weatherToIcon[30] = Cold;
         weatherToIcon[31] = Windy;
         weatherToIcon[32] = Clear;
         weatherToIcon[33] = Clear;
         weatherToIcon[34] = PartlyClear;         
         weatherToIcon[35] = PartlyClear;
         weatherToIcon[36] = PartlyClear;
         weatherToIcon[37] = PartlyClear;
         weatherToIcon[40] = CloudyThunder;
         weatherToIcon[41] = CloudyThunder;         
         weatherToIcon[42] = Windy;         
         weatherToIcon[43] = Snow;
         weatherToIcon[44] = Dust;    
         mWeatherIcon = -1;
    }

    
    /**
     * weather must be a decimal code from 1 upward; e.g. "33" gives index 32 and Clear, "45" gives
     * Dust, and "46" or null leaves the icon at -1.
     */
    public static void setWeatherIcon(String weather){
    	
    	if(weather != null)    
    	{
    		int weatherindex = Integer.valueOf(weather) -1 ;
    		if(weatherindex < weatherToIcon.length)
    		{
    			mWeatherIcon = weatherToIcon[weatherindex];
    			return;
    		}
    			
    	}    	
		
		mWeatherIcon = -1;
	}
  
    public static int getWeatherIcon(){
    	return mWeatherIcon;
    }
    /**
     * A null temperature leaves the previous value in place; otherwise the new one replaces both
     * fields.
     */
    public static void setTemperature(String temperature, boolean IsCelsius){
    	
    	
    	if(temperature != null)
    	{
    		if(IsCelsius)
    		{
    			mCelsius = temperature;
    			mFahrenheit = null;
    		}
    		else
    		{
    			mCelsius = null;
    			mFahrenheit  = temperature;
    		}    			  		
    	}
    }
    
    /**
     * Returns whichever unit was set last, or null before any call and after reset.
     */
    public static String getTemperature(){
    	if(mCelsius != null)
    		return mCelsius;
    	if(mFahrenheit != null)
    		return mFahrenheit;
    	
    	return null;
    }
    
    public static void reset(){

    	mWeatherIcon = -1;
    	mFahrenheit = null;
    	mCelsius = null;
    	
    }
    
    /**
     * Depends only on the icon, so a temperature without a mapped weather code still counts as not
     * ready.
     */
    public static boolean isReady()
    {    	
    	    	
    	if(mWeatherIcon == -1)
    		return false;
    	else
    		return  true;				
    }    
}
