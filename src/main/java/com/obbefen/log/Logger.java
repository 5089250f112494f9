/*
 * Java front end to a native logging library, made of level bits, a global Debug switch and static
 * native entry points. The public d, i, w and e overloads format their arguments. Only while Debug
 * is true, they hand the text to private helpers that pass the level and message to the native
 * intAddInt.
 */
package com.obbefen.log;

import java.util.Date;

public class Logger {
    public final static String LOG_FORMAT = 
    	    "{Thread:%s } [ClassNmae: %s  Line:%d] [Function:%s] [Method: %s] [Info:%s]";
    /**
     * Each level is its own bit: 1, 2, 4 and 8.
     */
    public static final int DEBUG = 0x0001;
    public static final int INFO = 0x0002;
    public static final int WARN = 0x0004;
    public static final int ERROR = 0x0008;
    public String name = "Test";
    public int number = 100;
    public static boolean Debug = false;
    /**
     * Calling any of these native methods throws UnsatisfiedLinkError unless a library defining
     * them has been loaded into the process.
     */
    public native static int intAddInt(int a,String b);
	
    public native static  int OpenDebug(int opened); 
    public native static  int init(String strPath); 
    public	native static int println_native1(int priority, String tag, String msg);
    
    
    private static int d(String tag,String msg){
    	if(Debug == false){
			return 0;
		}
    	else{
    		return intAddInt(Logger.DEBUG,msg);
    	}
		
    }
    private static int i(String tag,String msg){
    	if(Debug == false){
			return 0;
		}
    	else{
    		return intAddInt(Logger.INFO,msg);
    	}
    }
    private static int w(String tag,String msg){
    	if(Debug == false){
			return 0;
		}
    	else{
    		return intAddInt(Logger.WARN,msg);
    	}

    	
    }
    private static int e(String tag,String msg){
    	if(Debug == false){
			return 0;
		}
    	else{
    		return intAddInt(Logger.ERROR,msg);
    	}
    	
    }
    public static int add(int ret, int i) {
    	
		return Logger.intAddInt(Logger.ERROR, "aaaaaaaaaaaaa");
	}
    public int signTest(int abc, Date d, int[] ints) {
            System.out.println("Sign Test");
    return 0;
    }
    /**
     * Formatting happens only while Debug is on, so a disabled call costs no String.format. For
     * example, i("T", "x=%d", 5) sends "x=5" with level INFO, 2.
     */
    public static void i(String tag,String format,Object... args){
    	if(Debug == true){
    	   i(tag, String.format(format, args));
    	}
    }

    public static void w(String tag,String format,Object... args){
    	if(Debug == true){
    		w(tag, String.format(format, args));
    	}

    }
    public static void e(String tag,String format,Object... args){
    	if(Debug == true){
    		e(tag, String.format(format, args));
    	}

    }
    
    public static void d(String tag,String format,Object... args){
    	if(Debug == true){
    	    d(tag, String.format(format, args));
    	}
    }


}
