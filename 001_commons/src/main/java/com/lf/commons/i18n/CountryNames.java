/*
 * Maps ISO country codes to country names and back, for one default locale and any other locale
 * asked for. The constructor loads the default locale's countries.conf into countryNames. Other
 * locales are read by loadLocaleCountries on first use, falling back to other locales when their
 * own file yields no entries, and kept in localeCache. A null locale, or one equal to the default,
 * is served from countryNames, and getIsoCode builds the reverse table codesByName from it.
 * localeCache and codesByName start null; the lookup methods create them when their first access
 * throws.
 */
package com.lf.commons.i18n;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class CountryNames {

  /**
   * ISO-Code -> Landesname in der Standard-Locale
   */
  protected Hashtable countryNames;

  /**
   * Landesname -> ISO-Code, wird bei Bedarf aufgebaut
   */
  protected Hashtable codesByName;

  /**
   * Locale -> Tabelle ISO-Code -> Landesname
   */
  protected Hashtable localeCache;
  
  /**
   * Set only in loadCountries, from the Localizer singleton; lookups with a locale equal to it use
   * countryNames instead of localeCache.
   */
  protected LocaleCode defaultLocale;




  public CountryNames() {
    loadCountries();
  }


  protected void loadCountries() {
    Configuration countriesLoader;
    this.defaultLocale = Localizer.getInstance().getLocale();
    this.countryNames = new Hashtable(0);
    String currName, isoCode;
    int counter = 1;
    boolean finished = false;
    // internationale StringTable laden
    try {
      countriesLoader = new Configuration();
      countriesLoader.loadProperties(Localizer.class.getResourceAsStream("i18n/"+defaultLocale+"/countries.conf"));
    }      
    catch(Exception ioex) {
      ioex.printStackTrace();
      // A missing or unreadable default file makes the constructor fail with a RuntimeException,
      // so no instance exists without countryNames.
      throw new RuntimeException("Resource file could not be imported!");
    }      
    // Entries are numbered from 1 and read until a lookup throws, so a gap ends the list: with
    // entries 1, 2, 3 and 5, only the first three are loaded.
    while(!finished) {
      try {
        currName = (String)countriesLoader.getObject("COUNTRY_"+counter+"_NAME", String.class.getName());
        isoCode = (String)countriesLoader.getObject("COUNTRY_"+counter+"_ISO3166-1", String.class.getName());          
      }
      catch(Exception key) {
        // das ist das Ende der Liste
        finished = true;
        continue;
      }
      try {
        // A repeated ISO code overwrites the earlier name.
        countryNames.put(isoCode, currName);
        counter++;  
      }
      catch(Exception iox) {
        throw new RuntimeException("Country data could not be stored into cache!");
      }
    }
  }


  protected void finalize()throws Throwable {
    super.finalize();
    if(countryNames != null)
      countryNames.clear();
    if(codesByName != null)
      codesByName.clear();
    if(localeCache != null) {
      Enumeration enu = localeCache.keys();
      while(enu.hasMoreElements())
        ((Hashtable)localeCache.get(enu.nextElement())).clear();
      localeCache.clear();
    }
  }  // END: finalize()


  public String getCountryName(String isoCode, LocaleCode locale) {
    Hashtable table = null;
    if(locale!=null && !locale.equals(defaultLocale)) {
      try {
        // localeCache is null until the first non-default lookup throws here; the catch creates it
        // and leaves table null.
        table = (Hashtable)localeCache.get(locale);
      }
      catch(Exception ex) {
        localeCache = new Hashtable(0);
      }
      try {
        // A null table throws here, and the catch loads the locale's file; if it cannot be loaded,
        // null is returned.
        return (String)table.get(isoCode);
      }
      catch(NullPointerException npex) {
        if(table == null)
          table = loadLocaleCountries(locale);
        if(table == null)
          return null;
        return (String)table.get(isoCode);
      }
    }
    else
      return (String)countryNames.get(isoCode);
  }


  /**
   * Importiere ein neues Laendersprachfile und sicher diese Einstellungen
   * im Cache
   *
   */
  protected Hashtable loadLocaleCountries(LocaleCode locale) {
    Configuration countriesLoader = new Configuration();
    final Vector fallbackLocales = I18nBorders.getFallbackLocales(locale);
    int lenfb = fallbackLocales.size();
    int usedFallback = -1;
    try {
      String filename = "i18n/"+locale.toString()+"/countries.conf";
      countriesLoader.loadProperties(Localizer.class.getResourceAsStream(filename));
    }
    catch(Exception ioex) {
    }
    // bei Fehler sukzessive die Fallbacks versuchen
    if(countriesLoader.getEntries().isEmpty()) {
      for(int i=0;i<lenfb;i++) {
        try {
          String filename = "i18n/"+((LocaleCode)fallbackLocales.elementAt(i)).toString()+"/countries.conf";
          countriesLoader.loadProperties(Localizer.class.getResourceAsStream(filename));
          usedFallback = i;
          break;
        }
        catch(Exception ex) {
        }
      }
    }
    if(countriesLoader.getEntries().isEmpty())
      return null;
    // internationale StringTable laden, Cache dimensionieren
    Hashtable complete = new Hashtable(0);
    String currName, isoCode;
    int counter = 1;
    boolean finished = false;
    // sukzessive die Entries einlesen
    while(!finished) {
      try {
        isoCode = (String)countriesLoader.getObject("COUNTRY_"+counter+"_ISO3166-1", String.class.getName());
        currName = (String)countriesLoader.getObject("COUNTRY_"+counter+"_NAME", String.class.getName());
      }
      catch(Exception iex) {
        finished = true;
        continue;
      }
      complete.put(isoCode, currName);
      counter++;
    }
    // die Eintraege im Cache unter der aktuellen Locale sychron halten
    localeCache.put(locale, complete);
    if(usedFallback >= 0)
      localeCache.put((LocaleCode)fallbackLocales.elementAt(usedFallback), complete);
    return complete;
  }


  public String getIsoCode(String countryName, LocaleCode locale) {
    Hashtable table = null;
    if(locale!=null && !locale.equals(defaultLocale)) {
      if(countryName == null)
        throw new NullPointerException();
      try {
        table = (Hashtable)localeCache.get(locale);
      }
      catch(Exception ex) {
        localeCache = new Hashtable(0);
      }
      if(table == null)
        table = loadLocaleCountries(locale);
      if(table == null)
        return null;
      Enumeration enu = table.keys();
      String key;
      while(enu.hasMoreElements()) {
        key = (String)enu.nextElement();
        // es wird eine TwoDigit-Code erwartet
        if(key.length()!=2)
          continue;
        if(countryName.equals((String)table.get(key)))
          return key;
      }
      return null;
    }
    else {
      // Lookup der ISO-Codes via Hashtable nach Namen
      try {
        // On the first call codesByName is null, so this throws and the catch builds the table
        // once; a name shared by several codes keeps whichever code was put last.
        return (String)codesByName.get(countryName);
      }
      catch(Exception iox) {
        // Hashtable einmalig aufbauen
        if(codesByName == null) {
          codesByName = new Hashtable(0);
          String name, code;
          Enumeration enu = countryNames.keys();
          while(enu.hasMoreElements()) {
            code = (String)enu.nextElement();
            name = (String)countryNames.get(code);
            codesByName.put(name, code);
          }
        }
        return (String)codesByName.get(countryName);
      }
    }
  }

  
  /**
   * Eine Liste aller Landesnamen.
   *
   */
  public Vector getCountryNames(LocaleCode locale) {
    String currName;
    Hashtable table = null;
    Vector names = new Vector(0);
    if(locale!=null && !locale.equals(defaultLocale)) {
      try {
        table = (Hashtable)localeCache.get(locale);
      }
      catch(Exception ex) {
        localeCache = new Hashtable(0);
      }
      if(table == null)
        table = loadLocaleCountries(locale);
      if(table == null)
        return names;
      // Walks the default table's codes, so only countries known there appear; codes missing from
      // the locale table are skipped.
      Enumeration enu = countryNames.keys();
      while(enu.hasMoreElements()) {
        currName = (String)table.get(enu.nextElement());
        if(currName == null)
          continue;
        names.addElement(currName);
      }
    }
    else {
      Enumeration enu = countryNames.elements();
      while(enu.hasMoreElements())
        names.addElement((String)enu.nextElement());
    }
    // Sorted by String natural order, which is case-sensitive and does not use the locale's
    // collation.
    Collections.sort(names);
    return names;
  }


  public Vector getIsoCodes() {
    Vector codes = new Vector(0);
    Enumeration enu = countryNames.keys();
    String currCode;
    while(enu.hasMoreElements()) {
      currCode = (String)enu.nextElement();
      codes.addElement(currCode);
    }
    Collections.sort(codes);
    return codes;
  }

  public LocaleCode getDefaultLocale() {
    return this.defaultLocale;
  }

  /**
   * Delegates to the Localizer singleton; not limited to locales that have a countries file.
   */
  public Vector getLocales(boolean immutableOrder) {
    return Localizer.getInstance().listLocales(immutableOrder);
  }


  /**
   * Prints every country name of the given locale twice, separated by "|".
   */
  public static void main(String[] args) {
    CountryNames cn = new CountryNames();
    Vector names = cn.getCountryNames(LocaleCode.parse("ger_DE"));
    for(Iterator i = names.iterator();i.hasNext();) {
      String auf = (String)i.next();
      System.out.println(auf+"|"+auf);
    }
    System.out.println();
  }



}  // END: CountryNames
