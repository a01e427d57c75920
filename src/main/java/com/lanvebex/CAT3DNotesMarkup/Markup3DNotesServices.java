/*
 * Exposes HTTP endpoints for creating, listing and reading markup records, and for file check-in,
 * name generation and storage transfer, under the "/service" path. Every POST handler follows the
 * same path: it opens an authenticated database context with getAuthenticatedContext(request,
 * true) in a try-with-resources block, parses the request body as one JSON object, reads string
 * fields from it, and hands them to Markup3DNotes or to a manager from DMUAuthoringServices. Most
 * calls that go through DMUAuthoringServices, and markup creation, run between start() and stop()
 * on a DMUUserContext wrapping that database context. Each handler returns its result as JSON text
 * with status 200, including error results built in the body.
 */
package com.lanvebex.CAT3DNotesMarkup;

import com.lanvebex.authoring.services.DMUAuthoringServices;
import com.lanvebex.authoring.utils.DMUResult;
import com.lanvebex.authoring.utils.DMUUserContext;
import com.lanvebex.platform.restServices.RestService;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.CacheControl;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import matrix.util.StringList;

@Path("/service")

public class Markup3DNotesServices extends RestService {
	
	private static final String WIDGET_NAME = "widgetName";
	private static final String UPDATE_WIDGET = "updateWidget";
	private static final String JSONLDCONTEXT = "\"jsonldcontextoutput\":";
	private static final String ATCONTEXT = "\"@context\":";
	/**
	 * Built with a null configuration map, so it behaves like the default factory; only
	 * GetServerInfos uses it, while the other handlers call Json.createObjectBuilder directly.
	 */
	private static final JsonBuilderFactory JSON_BUILDER_FACTORY = Json.createBuilderFactory(null);

	
	
	
	/**
	 * GET endpoint that reads no body and opens no database context; it always answers
	 * {"checkLicense":"PASS"}.
	 */
	@SuppressWarnings("deprecation")
	@GET
	@Produces({"application/json", "application/ds-json"})
	@Path("/markupsinfo")
	
	
	public Response GetServerInfos(@Context HttpServletRequest request) throws Exception {
		
		String checkLicense = "PASS";
		
		JsonObjectBuilder objectBuilder = JSON_BUILDER_FACTORY.createObjectBuilder();
		objectBuilder.add("checkLicense", checkLicense);
		// The no-cache header makes clients ask again on each call instead of reusing a stored
		// answer.
		return Response.ok(objectBuilder.build().toString()).cacheControl(CacheControl.valueOf("no-cache")).build();
	}
	
	/**
	 * All three body fields are required: jakarta.json getString throws if a key is missing or its
	 * value is not a JSON string, so a partial body fails before any markup is created. The new
	 * object's id is returned as {"docId": "..."}.
	 */
	@POST
	@Produces({ "application/json", "application/ds-json" })
	@Path("/createoldmarkup")
	
	public Response CreateOldMarkup(@Context HttpServletRequest request) throws Exception {
		
		// The reader is opened before the context, so on exit the context is closed first and the
		// reader last.
		try (JsonReader reader = Json.createReader(request.getInputStream())) {
			try (matrix.db.Context context = getAuthenticatedContext(request, true)) {
				JsonObject jsonObject = reader.readObject();
				String sNameMarkup = jsonObject.getString("sNameMarkup");
				String sParentId = jsonObject.getString("sParentId");
				String sDescription = jsonObject.getString("sDescription");
				
				String sReturnOID = Markup3DNotes.createOldMarkup(context,sParentId, sNameMarkup,sDescription);
				JsonObjectBuilder objectBuilder = Json.createObjectBuilder();				
				objectBuilder.add("docId",sReturnOID);	
				 
				return Response.ok(objectBuilder.build().toString()).build();
				}
		
		}
		
	}
	
	
	@POST
	@Produces({ "application/json", "application/ds-json" })
	@Path("/getmarkupinfo")
	
	public Response GetMarkupInfo(@Context HttpServletRequest request) throws Exception {
		
		// Lists all markups attached to sProductId as a JSON array, one object per markup, and
		// returns "[]" when there are none.
		try (JsonReader reader = Json.createReader(request.getInputStream())) {
			try (matrix.db.Context context = getAuthenticatedContext(request, true)) {
				JsonObject jsonObject = reader.readObject();
				String sProductId = jsonObject.getString("sProductId");						
				
				JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
				
				// The ids arrive as one comma-separated string; after trimming, an empty string
				// skips the loop and yields an empty array.
				String markupsIDs = Markup3DNotes.getMarkupsIDByProduct(context, sProductId);
				
				markupsIDs = markupsIDs.trim();
				 if(!markupsIDs.isEmpty()) {
			        String[] markupsIDArray = markupsIDs.split(",");
			        
			        for (int i = 0; i < markupsIDArray.length; i++) {
			            String markupid = markupsIDArray[i];
			            
			            String sMarkupInfos = Markup3DNotes.getMarkupInfoByID(context, markupid);
			            // The info string is split on commas into fields expected in the order
			            // description, owner, originator, modified date, title, parent id. For
			            // example "d,o,g,t,n,p" gives six parts and all details are added. A
			            // description containing a comma gives seven parts, and an empty parent id
			            // gives five because split drops trailing empty strings; in both cases the
			            // details are left out.
			            String[] infosArray = sMarkupInfos.split(","); 
			            
			            String sFileID = Markup3DNotes.getFileIDByMarkup(context, markupid);    
			            String imageID = Markup3DNotes.getImageIDByMarkup(context, markupid);  
			            
			            JsonObjectBuilder objectBuilder = Json.createObjectBuilder();    
			            
			            objectBuilder.add("MarkupID", markupid);    
			            objectBuilder.add("MarkupImageID", imageID);   
			            objectBuilder.add("MarkupFileID", sFileID);       

			            // Detail fields are only added when the info string has all six parts
			            if(infosArray.length == 6) {
			                objectBuilder.add("MarkupDescription", infosArray[0]);	    
			                objectBuilder.add("MarkupOwner", infosArray[1]);
			                objectBuilder.add("MarkupOriginator", infosArray[2]);
			                objectBuilder.add("MarkupDateModified", infosArray[3]);
			                objectBuilder.add("MarkupTitle", infosArray[4]);
			                objectBuilder.add("MarkupParentID", infosArray[5]);
			            } 

			            // Every entry carries MarkupID, MarkupImageID and MarkupFileID, even when
			            // the detail fields were left out.
			            arrayBuilder.add(objectBuilder);
			        }
			    }
								
				return Response.ok(arrayBuilder.build().toString()).build();
				}
		
		}
		
	}

	/**
	 * Creates one markup linked to a list of context objects and returns the result built by
	 * Markup3DNotes.createMarkup.
	 */
	@POST
	@Produces({ "application/json", "application/ds-json" })
	@Path("/createmarkup")
	
	public Response CreateMarkup(@Context HttpServletRequest request) throws Exception {

	    try (matrix.db.Context context = getAuthenticatedContext(request, true)) {
	        	        
	        JsonObject jsonObject = Json.createReader(request.getInputStream()).readObject();
	        StringList sObjectIds = new StringList();

	        // Uses the sContextIds array when present, even if sContextId is also sent; the single
	        // sContextId is used only when there is no array. With neither key the id list stays
	        // empty.
	        if (!jsonObject.containsKey("sContextIds") && jsonObject.containsKey("sContextId")) {
	            String sContextId = jsonObject.getString("sContextId");
	            sObjectIds.add(sContextId);
	        } else {
	            if (jsonObject.containsKey("sContextIds")) {
	            	JsonArray jsonArray = jsonObject.getJsonArray("sContextIds");
	                for (int i = 0; i < jsonArray.size(); i++) {
	                    // Each array element must be a JSON string, otherwise getString(i) throws.
	                    sObjectIds.add(jsonArray.getString(i));
	                }
	            }
	        }

	        // Absent keys become null, but a key that is present with a non-string value makes
	        // getString throw.
	        String sTitle = jsonObject.containsKey("sTitle") ? jsonObject.getString("sTitle") : null;
	        String sDescription = jsonObject.containsKey("sDescription") ? jsonObject.getString("sDescription") : null;
	        String sExternalID = jsonObject.containsKey("sExternalID") ? jsonObject.getString("sExternalID") : null;
	        String sServiceId = jsonObject.containsKey("sServiceId") ? jsonObject.getString("sServiceId") : null;

	        String strURI = null;
	        if (jsonObject.containsKey("strURI")) {
	            String uriValue = jsonObject.getString("strURI");
	            // Only strURI and appData turn an empty string into null; the other text fields
	            // pass "" through unchanged.
	            strURI = uriValue.isEmpty() ? null : uriValue;
	        }

	        String appData = null;
	        if (jsonObject.containsKey("appData")) {
	            String appDataValue = jsonObject.getString("appData");
	            appData = appDataValue.isEmpty() ? null : appDataValue;
	        }

	        DMUUserContext dmuCtx = new DMUUserContext(context);
	        // The user context is started before createMarkup and stopped after it returns.
	        dmuCtx.start();
	        
	        DMUResult<JsonObject> dmuResults = Markup3DNotes.createMarkup(dmuCtx,sObjectIds,sTitle,sDescription,sExternalID,sServiceId,strURI,appData);
	        
	        dmuCtx.stop();
	        return Response.ok(dmuResults.getResponse().toString()).build();
	    }
	}
	
	
	/**
	 * Generates a name for the object type given in sType.
	 */
	@POST
	@Produces({"application/json", "application/ds-json"})
	@Path("/generateName")
	public Response generateName(@Context HttpServletRequest request) throws Exception {
	    try (matrix.db.Context context = getAuthenticatedContext(request, true)) {
	        JsonObject jsonObject = Json.createReader(request.getInputStream()).readObject();

	        DMUUserContext dmuCtx = new DMUUserContext(context);
	        DMUResult<String> dmuResult = new DMUResult<>();
	        
	        // get returns null for a missing key and instanceof is false for null, so both a
	        // missing sType and a non-string sType take the error branch and still get status 200.
	        if (jsonObject.get("sType") instanceof JsonString) {
	            try {
	                dmuCtx.start();	
	                dmuResult = DMUAuthoringServices.getObjectFactory(dmuCtx).generateName(jsonObject.getString("sType"));
	            }
	            finally {
	                dmuCtx.stop();
	            }	
	        } else {
	            dmuResult.append("error", "type is not a JsonString");
	        }
	        return Response.ok(dmuResult.getResponse().toString()).build();
	    }
	}
	
	
	
	
	
	/**
	 * sObjectType is optional; when absent, null is passed to the check-in manager.
	 */
	@POST
	@Produces({ "application/json", "application/ds-json" })
	@Path("/getCheckinTicket")
	
	public Response getCheckinTicket(@Context HttpServletRequest request) throws Exception {

	    try (matrix.db.Context context = getAuthenticatedContext(request, true)) {
	        JsonObject jsonObject = Json.createReader(request.getInputStream()).readObject();
	        
		    String objectType = (jsonObject.containsKey("sObjectType") ? jsonObject.getString("sObjectType") : null);

	        DMUUserContext dmuCtx = new DMUUserContext(context);
	        dmuCtx.start();

	        DMUResult<JsonObject> dmuResult = DMUAuthoringServices.getCheckinManager(dmuCtx).getCheckinTicket(objectType);

	        dmuCtx.stop();
	        return Response.ok(dmuResult.getResponse().toString()).build();
	    }
	}

	
    /**
     * Forwards seven optional string fields, each null when absent, to the check-in manager in the
     * order the method expects.
     */
    @POST
	@Produces({ "application/json", "application/ds-json" })
	@Path("/checkinStreamInfo")
    public Response checkinStreamInfo(@Context HttpServletRequest request) throws Exception {
 
    	try (matrix.db.Context context = getAuthenticatedContext(request, true)) {
        	JsonObject jsonObject = Json.createReader(request.getInputStream()).readObject();
          	      	
        	String sObjectId = (jsonObject.containsKey("sObjectId") ? jsonObject.getString("sObjectId") : null);
		    String sReceipt = (jsonObject.containsKey("sReceipt") ? jsonObject.getString("sReceipt") : null);
		    String sJsonStream = (jsonObject.containsKey("sJsonStream") ? jsonObject.getString("sJsonStream") : null);
		    String sCorrelationId = (jsonObject.containsKey("sCorrelationId") ? jsonObject.getString("sCorrelationId") : null);
		    String sFileName = (jsonObject.containsKey("sFileName") ? jsonObject.getString("sFileName") : null);
		    String sPersistencyType = (jsonObject.containsKey("sPersistencyType") ? jsonObject.getString("sPersistencyType") : null);
		    String sPersistencyName = (jsonObject.containsKey("sPersistencyName") ? jsonObject.getString("sPersistencyName") : null);
		    
		    DMUUserContext dmuCtx = new DMUUserContext(context);
            dmuCtx.start();
            DMUResult<JsonObject> dmuResult = DMUAuthoringServices.getCheckinManager(dmuCtx).checkinStreamInfo(sObjectId,sReceipt,sJsonStream,sCorrelationId,sFileName,sPersistencyType,sPersistencyName);
            dmuCtx.stop();            
      		return Response.ok(dmuResult.getResponse().toString()).build();	
        }	    
    }
	
	
	
	
	/**
	 * Unlike the check-in handlers, this passes the database context straight to Markup3DNotes
	 * without starting a DMUUserContext. A missing sMarkupId is passed as null.
	 */
	@POST    
	@Produces({ "application/json", "application/ds-json" })
	@Path("/getMarkup")
	public Response getMarkup(@Context HttpServletRequest request) throws Exception {
	    try (matrix.db.Context context = getAuthenticatedContext(request, true)) {        	        
	        JsonObject jsonObject = Json.createReader(request.getInputStream()).readObject();
	        String MarkupId = jsonObject.containsKey("sMarkupId") ? jsonObject.getString("sMarkupId") : null;
	        DMUResult<JsonObject> markup = Markup3DNotes.getMarkup(context,MarkupId);
		    return Response.ok(markup.getResponse().toString()).build();
		}
	}

	/**
	 * Looks up parent types for sType with the database context directly; a missing sType is
	 * passed as null.
	 */
	@POST
	@Produces({ "application/json", "application/ds-json" })
	@Path("/getParentTypes")
	public Response getParentTypes(@Context HttpServletRequest request) throws Exception {
	    try (matrix.db.Context context = getAuthenticatedContext(request, true)) {        	        
	        JsonObject jsonObject = Json.createReader(request.getInputStream()).readObject();
	        String type = jsonObject.containsKey("sType") ? jsonObject.getString("sType") : null;
	        DMUResult<JsonObject> parentTypes = Markup3DNotes.getParentTypes(context,type);
		    return Response.ok(parentTypes.getResponse().toString()).build();
		}
	}
	
		
	/**
	 * Requests an upload ticket for a file in a storage bucket; bucket, file id and tenant are
	 * each optional and null when absent.
	 */
	@POST
	@Produces({ "application/json", "application/ds-json" })
	@Path("/getDosUploadTicket")
    public Response getDosUploadTicket(@Context HttpServletRequest request) throws Exception {
    	
    	
    	try (matrix.db.Context context = getAuthenticatedContext(request, true)) {
            JsonObject jsonObject = Json.createReader(request.getInputStream()).readObject();
            String sBucketName = (jsonObject.containsKey("sBucketName") ? jsonObject.getString("sBucketName") : null);
            String sFileId = (jsonObject.containsKey("sFileId") ? jsonObject.getString("sFileId") : null);
            String sTenant = (jsonObject.containsKey("sTenant") ? jsonObject.getString("sTenant") : null);
            
            DMUUserContext dmuCtx = new DMUUserContext(context);
            dmuCtx.start();
            DMUResult<JsonObject> dmuResult = DMUAuthoringServices.getDOSCheckinManager(dmuCtx).getDosUploadTicket(sBucketName,sFileId,sTenant);
            dmuCtx.stop();
                
            return Response.ok(dmuResult.getResponse().toString()).build();                
        }        
    }
    
	/**
	 * Takes the same three optional inputs as the upload ticket and asks the storage check-in
	 * manager for a download URL.
	 */
	@POST 
	@Produces({ "application/json", "application/ds-json" })
	@Path("/getDosDownloadUrl")
    public Response getDosDownloadUrl(@Context HttpServletRequest request) throws Exception {
    		    
    	try (matrix.db.Context context = getAuthenticatedContext(request, true)) {
            JsonObject jsonObject = Json.createReader(request.getInputStream()).readObject();
            String sBucketName = (jsonObject.containsKey("sBucketName") ? jsonObject.getString("sBucketName") : null);
            String sFileId = (jsonObject.containsKey("sFileId") ? jsonObject.getString("sFileId") : null);
            String sTenant = (jsonObject.containsKey("sTenant") ? jsonObject.getString("sTenant") : null);

            DMUUserContext dmuCtx = new DMUUserContext(context);
            dmuCtx.start();
            DMUResult<JsonObject> dmuResult = DMUAuthoringServices.getDOSCheckinManager(dmuCtx).getDosDownloadUrl(sBucketName,sFileId,sTenant);            
            dmuCtx.stop();         
            
            return Response.ok(dmuResult.getResponse().toString()).build();            
        }
    }
    
	@POST 
	@Produces({ "application/json", "application/ds-json" })
	@Path("/getDosCommit")
    public Response getDosCommit(@Context HttpServletRequest request) throws Exception {
            
    	try (matrix.db.Context context = getAuthenticatedContext(request, true)) {
            // getSession(false) returns the existing session or null, never creating one, so the
            // commit receives null for a request without a session.
            HttpSession session = request.getSession(false);
            JsonObject jsonObject = Json.createReader(request.getInputStream()).readObject();
            String sTenant = (jsonObject.containsKey("sTenant") ? jsonObject.getString("sTenant") : null);
            String sReceipt = (jsonObject.containsKey("sReceipt") ? jsonObject.getString("sReceipt") : null);
            
            DMUUserContext dmuCtx = new DMUUserContext(context);
            dmuCtx.start();
            DMUResult<JsonObject> dmuResult = DMUAuthoringServices.getDOSCheckinManager(dmuCtx).getDosCommit(sTenant,sReceipt,session);
            dmuCtx.stop();
                
            return Response.ok(dmuResult.getResponse().toString()).build();                
        }
    }
    
	/**
	 * Deletes a stored file by bucket, file id and tenant, passing the current session, or null if
	 * none exists.
	 */
	@POST 
	@Produces({ "application/json", "application/ds-json" })
	@Path("/deleteFile")
    public Response deleteFile(@Context HttpServletRequest request) throws Exception {
            
    	try (matrix.db.Context context = getAuthenticatedContext(request, true)) {
              	HttpSession session = request.getSession(false);
            JsonObject jsonObject = Json.createReader(request.getInputStream()).readObject();
            String sBucketName = (jsonObject.containsKey("sBucketName") ? jsonObject.getString("sBucketName") : null);
            String sFileId = (jsonObject.containsKey("sFileId") ? jsonObject.getString("sFileId") : null);
            String sTenant = (jsonObject.containsKey("sTenant") ? jsonObject.getString("sTenant") : null);
            
            DMUUserContext dmuCtx = new DMUUserContext(context);
            dmuCtx.start();
            DMUResult<JsonObject> dmuResult = DMUAuthoringServices.getDOSCheckinManager(dmuCtx).deleteFile(sBucketName,sFileId,sTenant,session);
            dmuCtx.stop();
                
            return Response.ok(dmuResult.getResponse().toString()).build();                
        }
    }
    
    
}
