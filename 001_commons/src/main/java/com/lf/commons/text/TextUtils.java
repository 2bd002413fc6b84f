package com.lf.commons.text;

import com.lf.commons.util.StringUtils;

import java.util.Hashtable;
import java.util.Vector;

public class TextUtils {

	 public TextUtils() throws InstantiationException {
	    if (!java.beans.Beans.isDesignTime())
	      throw new InstantiationException("Do not use this constructor!");
	  }

	  /** Joins arguments that belong to one single-quoted value back into one element. */
	  public static String[] splitArgs(String[] args) {
	    Vector vArgs = new Vector(0);
	    StringBuilder sCurrent = null; // Must be non-final!
	    String sArg;
	    for (String element : args) {
	      sArg = element;
	      if (sCurrent != null) {
	        sCurrent.append(' ').append(sArg);
	        if (sArg.endsWith("'")) {
	          // Closes a quoted run: the pieces are joined with single spaces and one leading and
	          // one trailing quote are stripped. Example: "'a", "b'" becomes "a b". A lone "'x'"
	          // is opened and closed in the same step below.
	          vArgs.addElement(new StringBuilder(sCurrent.toString().replaceAll("(^[']|[']$)", "")).toString());
	          sCurrent = null;
	        }
	      }
	      else if (sArg.startsWith("'")) {
	        if (sArg.length() > 1 && sArg.endsWith("'"))
	          vArgs.addElement(sArg.substring(1, sArg.length() - 1));
	        else
	          sCurrent = new StringBuilder(sArg);
	      }
	      else {
	        vArgs.addElement(sArg);
	      }
	    }
	    // An unterminated quote keeps its leading quote and absorbs every remaining argument into
	    // one element.
	    if (sCurrent != null)
	      vArgs.addElement(sCurrent.toString());
	    // Now create like normal...
	    args = new String[vArgs.size()];
	    for (int i = 0; i < args.length; i++) {
	    	args[i] = (String) vArgs.elementAt(i);
	    }
	    return args;
	  }

	  public static String quote(String s) {
	    s = StringUtils.clean(s, StringUtils.CLEAN_CHARS);
	    // Values containing any whitespace are wrapped in double quotes so they survive being
	    // split again; an empty value becomes "" rather than vanishing.
	    if (StringUtils.firstMatch(s, "([\\s])") != null)
	      return "\"" + s + "\"";
	    else if (s.isEmpty())
	      return "\"\"";
	    else
	      return s;
	  }

	  /**
	   * The removal in finally runs even when the lookup throws, so with bRemove the key is gone
	   * on every path.
	   */
	  public static boolean containsKey(Hashtable args, String sKey, boolean bRemove) {
	    try {
	      return args.containsKey(sKey);
	    }
	    catch (Exception e) {
	    }
	    finally {
	      if (bRemove) {
	        args.remove(sKey);
	      }
	    }
	    return false;
	  }

	  public static String getString(Hashtable hArgs, String sKey, boolean bRemove) {
	    return getString(hArgs, sKey, /* sDefault: */"", bRemove);
	  }

	  public static String getString(Hashtable hArgs, String sKey, String sDefault,
	      boolean bRemove) {
	    String sReturn = sDefault;
	    try {
	      // Values are stored as String arrays and joined with spaces; any other value type throws
	      // ClassCastException and sDefault is returned un-unquoted.
	      if (((String[]) hArgs.get(sKey)) != null)
	        sReturn = StringUtils.join(((String[]) hArgs.get(sKey)), " ");
	      return StringUtils.unquote(sReturn);
	    }
	    catch (Exception e) {
	      e.printStackTrace();
	      return sReturn;
	    }
	    finally {
	      if (bRemove) {
	        hArgs.remove(sKey);
	      }
	    }
	  }

	  public static String valueAfter(String[] args, String sName) {
	    for (int i = 0; i < args.length; i++) {
	      if (args[i].equals(sName)) {
	        if (i + 1 < args.length)
	          return args[i + 1];
	        // A name found as the last element yields null, the same as a name not present; only
	        // the first match is considered.
	        break;
	      }
	    }
	    return null;
	  }

}
