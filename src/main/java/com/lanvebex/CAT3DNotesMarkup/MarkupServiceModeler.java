/*
 * Registers the markup service resource class under the "/resources/markup" application path.
 */
package com.lanvebex.CAT3DNotesMarkup;

import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/markup")
public class MarkupServiceModeler extends ModelerBase{
	public Class<?>[] getServices(){
        return new Class[] {Markup3DNotesServices.class};
    }
}
