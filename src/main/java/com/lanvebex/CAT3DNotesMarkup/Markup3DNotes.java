/*
 * Reads and creates markup objects through MQL print commands and the matrix business-object API,
 * returning either raw dump text or DMUResult objects. The simple getters each run one MQL print
 * with a select and return its dump output unchanged, so several values come back joined by commas
 * in one string. createMarkup builds an attribute list, asks the DMU object factory for a
 * representation, then calls addMarkupContext, which creates a context connection and links it
 * either through one cross-service link or through one semantic relation per URI. getMarkup reads
 * a markup back and calls getMarkupContext, which first tries a stored context URI and otherwise
 * walks semantic relation paths to collect the context elements. All methods are static and keep
 * no shared state.
 */
package com.lanvebex.CAT3DNotesMarkup;

import com.lanvebex.authoring.itf.DMUIObjectFactory;
import com.lanvebex.authoring.services.DMUAuthoringServices;
import com.lanvebex.authoring.utils.DMUConsts;
import com.lanvebex.authoring.utils.DMUResult;
import com.lanvebex.authoring.utils.DMUSRService;
import com.lanvebex.authoring.utils.DMUUserContext;
import com.lanvebex.authoring.utils.DMUValidationUtils;
import com.lanvebex.enovia.document.Document;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.PathQuery;
import matrix.db.PathQueryIterator;
import matrix.db.PathWithSelect;
import matrix.db.State;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class Markup3DNotes {
	// Get id of all notes of a product
		public static String getMarkupsIDByProduct(
				Context context, 
				String productID) 
						throws FrameworkException {
			
			// Follows outgoing Markup relationships from the product, so each connected note adds
			// one physical id to the single dump line.
			return MqlUtil.mqlCommand(context,
					"print bus $1 select $2 dump", 
						new String[] { productID, "from[Markup].to.physicalid" });
		}
	// Get id of image of a note
		public static String getImageIDByMarkup(
				Context context,
				String markupID) 
						throws FrameworkException {
			
			// The image is the object on the from side of an incoming Image Holder relationship,
			// not a child of the markup.
			return MqlUtil.mqlCommand(context,
					"print bus $1 select $2 dump",
					new String[] { markupID, "to[Image Holder].from.physicalid" });
		}
	// Get id of file of a note
		public static String getFileIDByMarkup(
				Context context, 
				String markupID) 
						throws FrameworkException {
			
			return MqlUtil.mqlCommand(context,
					"print bus $1 select $2 dump",
					new String[] { markupID, "from[Active Version].to.physicalid" });
		}	 
	// Get details of a note (description, owner, originator, modification date, title and product id) 
		public static String getMarkupInfoByID(Context context, String markupID)
				throws FrameworkException {

			// The six selects fill $2 to $7 in order, so callers must split the dump by position:
			// description, owner, Originator, modified, Title, then the product id found across
			// the incoming Markup relationship.
			return MqlUtil.mqlCommand(context,
					"print bus $1 select $2 $3 $4 $5 $6 $7 dump",
					new String[] {
					markupID,
					"description", 
					"owner",
					"attribute[Originator]", 
					"modified",
					"attribute[Title]",
					"to[Markup].from.physicalid" });
		}
	// Create Markup in 3DSpace
		public static String createOldMarkup(Context context,
				String authoringPositionID, String title, String description) throws Exception {

			String docType = "Markup";
			String policy = "Markup";
			String markupRel = "Markup";
			
			// Sized for the two attributes that may be added just below.
			Map<String, String> attrMap = new HashMap<>(2);

			// Null title or description is skipped by addToMap, so that attribute is simply not
			// set on the new document.
			addToMap(attrMap, Document.ATTRIBUTE_TITLE, title);
			addToMap(attrMap, "description", description);

			String markupID = Document.createDocument(context, null,
					docType, null, policy, attrMap);
			// The connection from the authoring position to the new markup is made inside a pushed
			// context, and popContext restores the caller's context before the id is returned.
			ContextUtil.pushContext(context,null,null,null);
			DomainRelationship.connect(context, authoringPositionID, markupRel,
					markupID, true);
			ContextUtil.popContext(context);
			
			return markupID;
		}		
		
		/**
		 * Ignores the pair when either key or value is null, so no null ever reaches the attribute
		 * map.
		 */
		private static void addToMap(Map<String, String> attrMap, String key,
				String value) {
			if ((value != null) && (key != null)) {
				attrMap.put(key, value);
			}
		}	
	// Retrieve a markup
		public static DMUResult getMarkup(Context context, String iMarkUpId)
				throws MatrixException {

			// Builds one flat result: id, fixed type, name, description, owner, reservedby,
			// modifyAccess, currentState and, when found, the nested MarkupContext.
			DMUResult result = new DMUResult();
			String[] oids = { iMarkUpId };
			StringList selectables = new StringList();
			selectables.add("attribute[PLMEntity.V_Name]");
			selectables.add("attribute[PLMEntity.V_description]");
			// Only one id is requested, so the first element holds this markup's select data.
			BusinessObjectWithSelectList li = BusinessObject
					.getSelectBusinessObjectData(context, oids, selectables);
			BusinessObjectWithSelect markupData = (BusinessObjectWithSelect) li
					.firstElement();
			String markupName = markupData
					.getSelectData("attribute[PLMEntity.V_Name]");
			String markupDescription = markupData
					.getSelectData("attribute[PLMEntity.V_description]");
			String markupOwner = markupData.getOwner(context).getName();

			result.append("id", iMarkUpId);
			result.append("type", "DMUMarkupRepReference");
			result.append("name", markupName);
			result.append("description", markupDescription);
			result.append("owner", markupOwner);
			// The reservation holder is read by a separate MQL print rather than from the select
			// list above.
			result.append("reservedby", MqlUtil.mqlCommand(context,
					"print bus $1 select $2 dump",
					new String[] { iMarkUpId,
					"reservedby" }));
			// The access check result is stored as the text true or false under modifyAccess.
			Boolean isModifiable = Boolean.valueOf(new BusinessObject(iMarkUpId).checkAccess(context, (short) 1));
			result.append("modifyAccess", Boolean.toString(isModifiable.booleanValue()));
			try {
				// The loop stops at the first state flagged current; if none is flagged,
				// currentState is left out of the result.
				for (Iterator stateItr = new BusinessObject(iMarkUpId).getStates(context).iterator(); stateItr.hasNext();) {
					 State state = (State) stateItr.next();
					if (state.isCurrent()) {
						result.append("currentState", state.getName());
						break;
					}
				}

			} catch (Exception e) {
				// Any failure while reading states is rethrown wrapped as a FrameworkException.
				throw new FrameworkException(e); 
			}

			try {
				// An exception from the context lookup aborts the whole getMarkup, while a non-OK
				// result only leaves MarkupContext out.
				DMUResult getContextResult = getMarkupContext(context, iMarkUpId);

				if (getContextResult.isOK()) {
					result.append("MarkupContext", getContextResult.getResponse());
				}
			} catch (Exception e) {

				throw new FrameworkException(e);
			}
			return result;

		}
	// Create a Markup
		public static DMUResult createMarkup(DMUUserContext iDMUContext,
				StringList iERURIs, String iName, String iDescription,
				String iExternalID, String iContextRepURI, String iEngItemId,
				String iContextId) throws FrameworkException {
			// Name is set only when non-empty, whereas description and external id are set
			// whenever non-null, even as empty strings.
			AttributeList additionalsAttributes = new AttributeList();
			if ((null != iName) && iName.length() > 0) {
				Attribute nameAtt = new Attribute(new AttributeType(
						"PLMEntity.V_Name"), iName);
				additionalsAttributes.add(nameAtt);
			}
			if (null != iDescription) {
				Attribute descAtt = new Attribute(new AttributeType(
						"PLMEntity.V_description"), iDescription);
				additionalsAttributes.add(descAtt);
			}
			if (null != iExternalID) {
				Attribute exIdAtt = new Attribute(new AttributeType(
						"PLMEntity.PLM_ExternalID"), iExternalID);
				additionalsAttributes.add(exIdAtt);
			}
			// Nature and discipline are set on every markup, whatever inputs the caller gave.
			Attribute natureAtt = new Attribute(new AttributeType(
					"PLMEntity.V_nature"), Integer.toString(3));
			additionalsAttributes.add(natureAtt);

			Attribute discAtt = new Attribute(new AttributeType(
					"PLMEntity.V_discipline"), "DMUMarkupRepReference");
			additionalsAttributes.add(discAtt);

			DMUIObjectFactory objFactory = DMUAuthoringServices
					.getObjectFactory(iDMUContext);
			// The new representation's id is read from the pId field of the response when creation
			// succeeds.
			DMUResult result = objFactory.createRepresentationWithBL(
					"DMUMarkupRepReference", DMUConsts.VPLM_SMB_Evaluation, additionalsAttributes);

			// Context creation and contextIds happen only on success; a failed creation result is
			// returned without them.
			if (result.isOK()) {
				String mkpId = result.getResponse().getString(
						"pId");

				IKweInstance riId = DMUAuthoringServices
						.getLWCKweKernelObjectWrapper(mkpId, iDMUContext);
				// The context result's response is appended even when that step did not succeed,
				// so callers must inspect MarkupContext themselves.
				DMUResult addCtxResult = addMarkupContext(iDMUContext,
						objFactory, riId, mkpId, iERURIs, iContextRepURI,iEngItemId, iContextId);

				result.append(
						"MarkupContext",
						addCtxResult.getResponse());

				// contextIds echoes the caller's URIs as given, not ids read back from the
				// database.
				result.append(
						"contextIds",
						((String[]) iERURIs.toArray(new String[iERURIs
								.size()])));
			}
			return result;
		}
	// Add Markup context
		private static DMUResult addMarkupContext(DMUUserContext iDMUContext,
				DMUIObjectFactory iObjFactory, IKweInstance iMarkupRIExtWrapper,
				String iMarkupId, StringList iERURIs, String iContextRepURI, String iEngItemId,
				String iContextId) throws FrameworkException {

			// Every context connection gets the fixed external id MarkupContext.
			AttributeList cxAttrList = new AttributeList(1);
			Attribute exidAtt = new Attribute(new AttributeType(
					"PLMEntity.PLM_ExternalID"), "MarkupContext");
			cxAttrList.add(exidAtt);

			// The connection is created under the markup's wrapper instance, tying the context to
			// that markup.
			DMUResult addCxtResult = iObjFactory.createConnectionWithBL(
					"DMUMarkupContext", DMUConsts.VPLM_SMB_CX_Evaluation, cxAttrList,
					iMarkupRIExtWrapper);

			if (addCxtResult.isOK()) {
				String cxtId = addCxtResult.getResponse().getString(
						"pId");

				addCxtResult.append(
						"contextIds",
						((String[]) iERURIs.toArray(new String[iERURIs
								.size()])));
				// With an engineering item id, one cross-service link is made and iERURIs are only
				// echoed; otherwise one semantic relation is made per URI. Example: null
				// iEngItemId with two URIs gives two createSR calls, each response appended.
				if (null != iEngItemId) {

					try {
						String aLinkId = DMUValidationUtils.createCrossServiceLink(
								iDMUContext.get(), cxtId, iEngItemId,
								iContextRepURI,iContextId, "DMUMarkupContextLink");
						addCxtResult.append("linkId",aLinkId);
					} catch (Exception e) {
						// Only the original exception's message is carried into the new
						// FrameworkException.
						throw new FrameworkException(e.getMessage());
					} 
				} else {
					// An empty URI list creates no relations, leaving the context connection
					// without targets.
					if (iERURIs.size() > 0) {
						for (int i = 0; i < iERURIs.size(); i++) {

							DMUResult result = DMUSRService.createSR(cxtId,
									iERURIs.get(i), "Reference",
									"DMUMarkup_Context", iDMUContext,
									iContextRepURI);

							addCxtResult.append(
									result.getResponse());
						}
					}
				}
			}
			return addCxtResult;
		}
	// Get Markup context
		private static DMUResult getMarkupContext(Context context, String iMarkUpId)
				throws MatrixException {
			DMUResult result = new DMUResult();
			String ctxRepRefIDs = "";
			// A non-empty stored context URI short-circuits the path query; only an empty one
			// leads to searching semantic relation paths.
			String cxtRICURI = DMUValidationUtils.getDMUContextURI(context, iMarkUpId, "markup");
			if (!cxtRICURI.equals("")) {
				result.append("contextURI", cxtRICURI);
			} else {
				StringList elementSel = new StringList();
				elementSel.add("element.physicalid");
				elementSel.add("owner.physicalid");
		
				PathQuery pathQuery = new PathQuery();
				pathQuery.setPathType("SemanticRelation");
		
				// Paths match when their owner hangs from this markup through the V_Owner
				// relationship, carry role DMUMarkup_ContextReference, and have an owner of type
				// DMUMarkupContext.
				String connectionFilter = new StringBuilder().append("owner.to[VPLMrel/PLMConnection/V_Owner].from.physicalid==").append(iMarkUpId).toString();
		
				String ownerTypeClause = "owner.type=='DMUMarkupContext'";
		
				String pathQueryWhereExpression = connectionFilter.concat("&&" + "attribute[RoleSemantics]" + "=='" + "DMUMarkup_ContextReference"
						+ "'" + "&& " + ownerTypeClause);
		
				pathQuery.setWhereExpression(pathQueryWhereExpression);
				PathQueryIterator pathQueryIterator = pathQuery.getIterator(context, elementSel, (short) 10, null, false);
		
				StringList tempsIdlist;
				StringList elementIdlist = new StringList();
		
				Iterator<?> pathItr = pathQueryIterator.iterator();
				while (pathItr.hasNext()) {
					PathWithSelect pwsObj = (PathWithSelect) pathItr.next();
					tempsIdlist = pwsObj.getSelectDataList("element.physicalid");
					String tempOwnerId;
					// The first path's owner becomes the context id; later paths add elements only
					// when they share that owner. Example: paths owned by A, B, A keep elements of
					// both A paths and drop B's.
					if (ctxRepRefIDs.equals("")) {
						ctxRepRefIDs = pwsObj.getSelectData("owner.physicalid");
						elementIdlist.addAll(tempsIdlist);
					} else {
						tempOwnerId = pwsObj.getSelectData("owner.physicalid");
						if (ctxRepRefIDs.equals(tempOwnerId)) {
							elementIdlist.addAll(tempsIdlist);
						}
					}
				}
				// The iterator is closed once all paths are read, before any further queries run.
				pathQueryIterator.close();
		
				// When no path matched, nothing more is added and the result stays empty.
				if (!ctxRepRefIDs.equals("")) {
					JsonArrayBuilder contextsAsJson = Json.createArrayBuilder();
		
					result.append("id", ctxRepRefIDs);
					result.append("type", "DMUMarkupContext");
		
					StringList sCustomSelects = StringList.create(new String[] { "type", "physicalid", "parentId", "cestamp",
							"attribute[V_usage]", "attribute[V_Name]", "attribute[Title]", "attribute[V_description]", 
							"to[PLMCoreRepInstance].attribute[V_usage]", "to[PLMCoreRepInstance].attribute[V_Name]",
							"attribute[PLMCoreStreamStorage.Stream]", "originated.generic", "modified.generic",
							"current.access[read]", "current.access[modify]", "exists" });
		
					String bObject_IDs[] = (String[]) elementIdlist.toArray(new String[elementIdlist.size()]);
		
					BusinessObjectWithSelectList boWSelList = BusinessObject.getSelectBusinessObjectData(context, bObject_IDs, sCustomSelects, false);
		
					Iterator<?> itr = boWSelList.iterator();
					while (itr.hasNext()) {
		
						BusinessObjectWithSelect objBus = (BusinessObjectWithSelect) itr.next();
						Boolean isExists = Boolean.valueOf(objBus.getSelectData("exists"));
						Boolean isAccessible = Boolean.valueOf(objBus.getSelectData("current.access[read]"));
		
						// Elements that no longer exist or cannot be read are left out of
						// contexts, yet still appear in contextIds below.
						if (isExists.booleanValue() && isAccessible.booleanValue()) {
		
							DMUResult contextResult = new DMUResult();
							contextResult.append("type", objBus.getSelectData("type"));
							contextResult.append("id", objBus.getSelectData("physicalid"));
							contextResult.append("cestamp", objBus.getSelectData("cestamp"));
							contextResult.append("usage", objBus.getSelectData("attribute[V_usage]"));
							// Name prefers V_Name, falls back to Title, and is omitted when both
							// are empty.
							if (!objBus.getSelectData("attribute[V_Name]").equals("")) {
								contextResult.append("name", objBus.getSelectData("attribute[V_Name]"));
							} else if (!objBus.getSelectData("attribute[Title]").equals("")) {
								contextResult.append("name", objBus.getSelectData("attribute[Title]"));
							}
							contextResult.append("description", objBus.getSelectData("attribute[V_description]"));
							contextResult.append("purpose", objBus.getSelectData("to[PLMCoreRepInstance].attribute[V_usage]"));
							contextResult.append("symbolicName", objBus.getSelectData("to[PLMCoreRepInstance].attribute[V_Name]"));
							contextResult.append("manifest", objBus.getSelectData("attribute[PLMCoreStreamStorage.Stream]"));
							contextResult.append("created", objBus.getSelectData("originated.generic"));
							contextResult.append("modified", objBus.getSelectData("modified.generic"));
							
		
							contextsAsJson.add(contextResult.getResponse());
						}
					}
		
					if (elementIdlist.size() > 0) {
						String[] elementIds = (String[]) elementIdlist.toArray(new String[elementIdlist.size()]);
						result.append("contextIds", elementIds);
					}
		
					// The context's path ids come back comma-joined; each is printed for its
					// service, and every non-empty service id is appended under serviceID.
					String ctxRepServiceIds = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump", new String[] { ctxRepRefIDs, "paths.path.id" });
					String ctxRepServiceTokens[] = ctxRepServiceIds.split(",");
		
					for (int i = 0; i < ctxRepServiceTokens.length; i++) {
						String referenceStorageServiceID = MqlUtil.mqlCommand(context, "print path $1 select $2 dump",
								new String[] { ctxRepServiceTokens[i], "service" });
						if (!referenceStorageServiceID.isEmpty()) {
							result.append("serviceID", referenceStorageServiceID);
						}
					}
					result.append("contexts", contextsAsJson.build());
		
				}
		
			}
		
			return result;
		}
	// Get the chain of parent types of a type
		public static DMUResult getParentTypes(Context context, String iType)
						throws FrameworkException {

			// Each pass asks for the derived type of the current type, records it and repeats
			// until the answer is empty. Example: C derived from B derived from A gives the list
			// B, A.
			String type = iType;
			String parentName;
			StringList parentTypeList;
			if ((null != type) && type.length() > 0) {
				boolean isParentOK = true;
				parentTypeList = new StringList();
				while (isParentOK) {
					isParentOK = false;

					parentName = MqlUtil.mqlCommand(context,
									"print type $1 select derived dump",
									new String[] { type });

					if ((null != parentName) && parentName.length() > 0) {
						type = parentName;
						isParentOK = true;
						parentTypeList.add(type);
					}
				}
			} else {
				// Null or empty input is rejected before any query runs.
				throw new FrameworkException("Input type is not valid");
			}
			DMUResult result = new DMUResult();
			String parentTypes[] = (String[]) parentTypeList
					.toArray(new String[parentTypeList.size()]);
			result.append("parentTypes", parentTypes);
			return result;
		}	
}
