/*
 * Builds HTML image tags that point at the Google chart service's meter chart ("cht=gom"), one tag
 * per input value, and describes its own inputs in a markup string. evaluateAll reads the optional
 * label, width and height from params by position and falls back to a 225 by 125 chart. Every
 * query parameter passes through encodeParam before it goes into the URL.
 */
package IxroLia;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GoogleMeterFunction implements ScalarFunction
{

  @Override
  public String describe()
  {
    return "<rsb:info title='[rss:attr | googlemeter([label][, integer_width][, integer_height])]' " +
             "desc='Returns a Google-o-meter chart pointing to the specified attribute value.'>" +
             "<ns prefix='Graphic'    name='http://www.vendor.example/formatters/graphics' />" +
             "<input name='label'  desc='The optional chart label.' default='' />" +
             "<input name='width'  desc='The optional width of the chart. Default is 225.' default='225' />" +
             "<input name='height' desc='The optional height of the chart. Default is 125.' default='125' />" +
             "<output desc='Google-o-meter chart pointing to the specified attr value.'/>" +
           "</rsb:info>";
  }  


  @Override
  public String evaluateAll(String[] value, String[] params) throws DatabaseException
  { 
     String result = "";

     String width  = "225";
     String height = "125";
  
     // Parameters are positional, so a height can only be given together with a label and a width.
     if (params.length > 1) width  = params[1];
     if (params.length > 2) height = params[2];
     
     for (int i = 0; i < value.length; i++)
     {
        // The default label is the value with a percent sign, so "42" gives "42%". A params[0]
        // replaces it for every value, even when it is an empty string.
        String label = value[i] + "%";
        
        if (params.length > 0) label = params[0];
  
        // Tags are joined with no separator, and an empty value array returns "".
        result += "<img src='";               
        result += "http://chart.apis.google.com/chart?chs=" + encodeParam(width) + "x" + encodeParam(height) + "&cht=gom&chd=t:" + encodeParam(value[i]) + "&chl=" + encodeParam(label);              
        result += "'>";
     }       
     
     return result;
  }

  private static String encodeParam(String s)
  {
     try
     {
        // String.valueOf turns a null into the text "null" before encoding. UTF-8 is a charset
        // every Java platform must support, so the catch only wraps the checked exception.
        return URLEncoder.encode(String.valueOf(s), "UTF-8");
     }
     catch (UnsupportedEncodingException e)
     {
        throw new IllegalStateException(e);
     }
  }

}
