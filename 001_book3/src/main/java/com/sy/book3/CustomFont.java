/*
 * Pairs a font face name with an optional font file name and builds a combined name from them.
 */
package com.sy.book3;

class CustomFont
{
    public String fontFaceName;
    public String fontFileName;

    CustomFont ( String fontFaceName, String fontFileName )
    {
        this.fontFaceName = fontFaceName;
        this.fontFileName = fontFileName;
    }

    public String getFullName ()
    {
        // A null or empty file name returns the bare face name. For example, "Serif" with "a.ttf"
        // gives "Serif!!!/fonts/a.ttf".
        if ( fontFileName == null || fontFileName.isEmpty() )
        {
            return fontFaceName;
        }
        else
        {
            // the fonts folder path is hard coded here
            return this.fontFaceName + "!!!/fonts/" + this.fontFileName;
        }
    }
}
