package com.syviria.dreambook.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.Audio;
import com.syviria.dreambook.model.BaseAction;
import com.syviria.dreambook.model.CardCourse;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.dreambook.model.Button3D;
import com.syviria.dreambook.model.Environment;
import com.syviria.oldapp.dreambook.model.Group;
import com.syviria.dreambook.model.HotPoint;
import com.syviria.dreambook.model.Image2D;
import com.syviria.dreambook.model.Marker;
import com.syviria.dreambook.model.MarkerRegion;
import com.syviria.dreambook.model.Model3D;
import com.syviria.dreambook.model.Page;
import com.syviria.dreambook.model.ReadThroughAudio;
import com.syviria.dreambook.model.Size;
import com.syviria.dreambook.model.TouchButtonEvent;
import com.syviria.dreambook.model.TouchModelEvent;
import com.syviria.dreambook.model.TrackedEvent;
import com.syviria.dreambook.model.Vector2D;
import com.syviria.dreambook.model.Vector3D;
import com.syviria.dreambook.model.Video2D;
import com.syviria.dreambook.model.Website;
import com.syviria.dreambook.util.db.MXRDBManager;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XMLParse {

	private static XMLParse mInstance = null;

	private Environment mEnvironment = null;
	private HashMap<String, String> mResources = null;
	private HashMap<String, BaseEvent> mEvents = null;
	private ArrayList<Marker> mMarkers = null;
	private ArrayList<Marker> mNonElectronicMarkers = new ArrayList<Marker>();// markers of the printed book only (resources/non_electronic_markers)
	private HashMap<String, ReadThroughAudio> mCourses = null;
	private ArrayList<Integer> mPageIndexs = null;// page indexes of all pages
	private ArrayList<CardCourse> mCardCourses = new ArrayList<CardCourse>();// the book's chapters (courses)
	private ArrayList<BaseAction> mBaseActions = new ArrayList<BaseAction>();// every action of every event

	private String mBookPath = null;
	private String mGUID = null;

	private Size mMarkerSize = null;

	/**
	 * Root element of the last parsed XML document.
	 */
	private Element mRootElement = null;

	private Context mContext = null;

	public static synchronized XMLParse getInstance() {
		if (mInstance == null) {
			mInstance = new XMLParse();
		}
		return mInstance;
	}

	private XMLParse() {
		clearAll();

		mEnvironment = new Environment();
		mResources = new HashMap<String, String>();
		mEvents = new HashMap<String, BaseEvent>();
		mMarkers = new ArrayList<Marker>();
		mCourses = new HashMap<String, ReadThroughAudio>();
		mPageIndexs = new ArrayList<Integer>();
	}

	public void setContext(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Creates a reader that does not resolve external entities.
	 */
	private SAXReader createSAXReader() {
		SAXReader saxReader = new SAXReader();
		try {
			saxReader.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			saxReader.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
		} catch (Exception e) {
			Log.e("DreamBook", "SAXReader feature error");
		}
		return saxReader;
	}

	/**
	 * Parses the book XML. With an empty file path only the marker size is
	 * refreshed from the already parsed markers.
	 * 
	 * @param guid
	 * @param bookPath
	 * @param filePath
	 *            path of the XML file
	 */
	@SuppressLint("UseValueOf")
	public void parse(String guid, String bookPath, String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			clearAll();

			SAXReader saxReader = createSAXReader();
			Document document = null;
			try {
				document = saxReader.read(new FileInputStream(filePath));
			} catch (DocumentException e) {
				Log.e("DreamBook", "DocumentException error");
			} catch (Exception e) {
				Log.e("DreamBook", "Exception error");
			}

			if (document != null) {
				mBookPath = bookPath;
				mGUID = guid;
				mRootElement = document.getRootElement();

				parseEnvironment(bookPath, mEnvironment);

				parseResources();

				parseCourses();

				parseEvents();

				/** Sort the markers by page index */
				if (mMarkers != null) {
					Collections.sort(mMarkers, new Comparator() {
						@Override
						public int compare(Object o1, Object o2) {
							if (o1 instanceof Marker) {
								Marker mark1 = (Marker) o1;
								Marker mark2 = (Marker) o2;
								Page page1 = mark1.getPage();
								Page page2 = mark2.getPage();
								if (page1 != null && page2 != null) {
									return new Integer(page1.getPageIndex())
											.compareTo(new Integer(page2
													.getPageIndex()));
								}
							}
							return 0;
						}
					});
				}

				if (mPageIndexs != null) {
					Collections.sort(mPageIndexs, new Comparator() {

						@Override
						public int compare(Object lhs, Object rhs) {
							return new Integer(lhs.toString())
									.compareTo(new Integer(rhs.toString()));
						}
					});
				}

				if (mMarkerSize == null) {
					mMarkerSize = new Size(400, 400);
				}
				if (mMarkers != null && mMarkers.size() > 0) {
					String markerPath = mMarkers.get(0).getPath();
					if (!TextUtils.isEmpty(markerPath)) {
						mMarkerSize = ARUtil.getInstance()
								.getMarkerSizeByPath(markerPath);
					}
				}

			}
		} else {
			if (mMarkers != null && mMarkers.size() > 0) {
				String markerPath = mMarkers.get(0).getPath();
				if (!TextUtils.isEmpty(markerPath)) {
					mMarkerSize = ARUtil.getInstance().getMarkerSizeByPath(
							markerPath);
				}
			}
		}
	}

	public Size getMarkerSize() {
		return mMarkerSize;
	}

	/**
	 * Parses the environment node into the given environment.
	 * 
	 * @param environment
	 */
	private void parseEnvironment(String bookPath, Environment environment) {
		List<Element> environmentNodes = mRootElement
				.elements("environment");
		if (environmentNodes != null && environmentNodes.size() == 1) {
			Element environmentNode = environmentNodes.get(0);

			if (environmentNode != null) {
				Element temp = environmentNode
						.element("template_id");
				if (temp != null) {
					environment.setTemplateID(temp.getTextTrim());
				}

				temp = environmentNode.element("project_name");
				if (temp != null) {
					environment.setProjectName(temp.getTextTrim());
				}

				temp = environmentNode.element("resolution");
				if (temp != null) {
					environment.setResolution(temp.getTextTrim());
				}

				temp = environmentNode.element("splash_image");
				if (temp != null) {
					if (!TextUtils.isEmpty(temp.getTextTrim())) {
						environment.setSplashImage(bookPath
								+ temp.getTextTrim());
					}
				}

				temp = environmentNode.element("full_screen");
				if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
					environment.setIsFullScreen(Boolean.parseBoolean(temp
							.getTextTrim()));
				}

				temp = environmentNode.element("guid");
				if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
					environment.setGUID(temp.getTextTrim());
				}
				
				temp = environmentNode.element("track_mode");
				if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
					if (TextUtils.isDigitsOnly(temp
							.getTextTrim())) {
						environment.setTrackModeType(Integer
								.parseInt(temp.getTextTrim()));
					}
				}
				
				temp = environmentNode.element("book_mode");
				if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
					if (TextUtils.isDigitsOnly(temp
							.getTextTrim())) {
						environment.setBookModeType(Integer
								.parseInt(temp.getTextTrim()));
					}
				}
				
				temp = environmentNode.element("nickname");
				if (temp != null ) {
					environment.setNickName(temp.getTextTrim());
				}
				
				
				temp = environmentNode.element("preview_page");
				if(temp != null){
					Element previewImageId= temp.element("marker_id");
					if(previewImageId != null){
						environment.setPreviewPageImageID(previewImageId.getTextTrim());
					}
				}
				
			}
		}
	}

	/**
	 * Parses the resources node.
	 */
	private void parseResources() {
		List<Element> resourceNodes = mRootElement
				.selectNodes("resources");
		if (resourceNodes != null && resourceNodes.size() == 1) {
			Element resourceNode = resourceNodes.get(0);

			if (resourceNode != null) {
				parseMarker(resourceNode, "markers/marker", mMarkers);

				parseMarker(resourceNode, "non_electronic_markers/marker", mNonElectronicMarkers);

				parseModel(resourceNode);

				parseVideo(resourceNode);

				parseAudio(resourceNode);

				parseImage(resourceNode);
			}
		}
	}

	/**
	 * Parses the markers.
	 */
	private void parseMarker(Element resourceNode, String markerNodesPath, ArrayList<Marker> markers) {
		if (resourceNode != null) {
			List<Element> markerNodes = resourceNode
					.selectNodes(markerNodesPath);
			if (markerNodes != null && markerNodes.size() > 0) {
				for (Element markerNode : markerNodes) {
					Element idNode = markerNode.element("id");
					Element pathNode = markerNode.element("path");
					if (idNode != null
							&& !TextUtils.isEmpty(idNode.getTextTrim())
							&& pathNode != null
							&& !TextUtils.isEmpty(pathNode.getTextTrim())) {

						Marker markerTemp = new Marker();
						markerTemp.setMarkerId(idNode.getTextTrim());
						markerTemp.setPath(mBookPath + pathNode.getTextTrim());

						/** Regions of the marker; a region needs all of x, y, w and h */
						List<Element> regionNodes = markerNode
								.selectNodes("region");
						if (regionNodes != null && regionNodes.size() > 0) {
							for (Element regionNode : regionNodes) {
								if (regionNode.elements().size() == 4) {
									MarkerRegion region = new MarkerRegion();

									Element x = regionNode
											.element("x");
									Element y = regionNode
											.element("y");
									Element w = regionNode
											.element("w");
									Element h = regionNode
											.element("h");

									if (x != null
											&& !TextUtils.isEmpty(x
													.getTextTrim())) {
										try {
											region.setX(Float.parseFloat(x
													.getTextTrim()));
										} catch (Exception e) {
											Log.e("DreamBook",
													"XMLParse parseMarker Exception error.");
											continue;
										}
									} else {
										continue;
									}

									if (y != null
											&& !TextUtils.isEmpty(y
													.getTextTrim())) {
										try {
											region.setY(Float.parseFloat(y
													.getTextTrim()));
										} catch (Exception e) {
											Log.e("DreamBook",
													"XMLParse parseMarker Exception error.");
											continue;
										}
									} else {
										continue;
									}

									if (w != null
											&& !TextUtils.isEmpty(w
													.getTextTrim())) {
										try {
											region.setW(Float.parseFloat(w
													.getTextTrim()));
										} catch (Exception e) {
											Log.e("DreamBook",
													"XMLParse parseMarker Exception error.");
											continue;
										}
									} else {
										continue;
									}

									if (h != null
											&& !TextUtils.isEmpty(h
													.getTextTrim())) {
										try {
											region.setH(Float.parseFloat(h
													.getTextTrim()));
										} catch (Exception e) {
											Log.e("DreamBook",
													"XMLParse parseMarker Exception error.");
											continue;
										}
									} else {
										continue;
									}

									markerTemp.pushMarkerRegion(region);
								}
							}
						}

						markers.add(markerTemp);
					}
				}
			}
		}
	}

	/**
	 * Parses the models.
	 */
	private void parseModel(Element resourceNode) {
		if (resourceNode != null) {
			List<Element> modelNodes = resourceNode
					.selectNodes("models/model");
			if (modelNodes != null && modelNodes.size() > 0) {
				parseOtherResourceNode(modelNodes);
			}
		}
	}

	/**
	 * Parses the videos.
	 */
	private void parseVideo(Element resourceNode) {
		if (resourceNode != null) {
			List<Element> videoNodes = resourceNode
					.selectNodes("videos/video");
			if (videoNodes != null && videoNodes.size() > 0) {
				parseOtherResourceNode(videoNodes);
			}
		}
	}

	/**
	 * Parses the audios.
	 */
	private void parseAudio(Element resourceNode) {
		if (resourceNode != null) {
			List<Element> audioNodes = resourceNode
					.selectNodes("audios/audio");
			if (audioNodes != null && audioNodes.size() > 0) {
				parseOtherResourceNode(audioNodes);
			}
		}
	}

	/**
	 * Parses the images.
	 */
	private void parseImage(Element resourceNode) {
		if (resourceNode != null) {
			List<Element> imageNodes = resourceNode
					.selectNodes("images/image");
			if (imageNodes != null && imageNodes.size() > 0) {
				parseOtherResourceNode(imageNodes);
			}
		}
	}

	/**
	 * Stores the id and full path of non-marker resources (model, video,
	 * audio, image).
	 */
	private void parseOtherResourceNode(List<Element> nodeList) {
		if (nodeList == null || nodeList.size() == 0) {
			return;
		}

		for (Element nodeTemp : nodeList) {
			Element idNode = nodeTemp.element("id");
			Element pathNode = nodeTemp.element("path");
			if (idNode != null
					&& !TextUtils.isEmpty(idNode.getTextTrim())
					&& pathNode != null
					&& !TextUtils.isEmpty(pathNode.getTextTrim())) {
				mResources.put(idNode.getTextTrim(), mBookPath
						+ pathNode.getTextTrim());
			}
		}
	}

	private void parseCourses() {
		List<Element> coursesNodes = mRootElement.elements("courses");
		if (coursesNodes != null && coursesNodes.size() == 1) {
			Element coursesNode = coursesNodes.get(0);

			if (coursesNode != null) {
				parseCourse(coursesNode);
			}
		}
	}

	private void parseCourse(Element coursesNode) {
		if (coursesNode != null) {
			List<Element> courseNodes = coursesNode
					.elements("course");
			if (courseNodes != null && courseNodes.size() > 0) {
				for (Element courseNode : courseNodes) {
					if (courseNode != null) {
						Element idTemp = courseNode.element("id");
						parseCardCourse(courseNode);
						Element temp1 = courseNode
								.element("read_through");
						if (temp1 != null) {
							Element audioId = temp1
									.element("audio_id");
							if (idTemp != null
									&& !TextUtils.isEmpty(idTemp.getTextTrim())
									&& audioId != null
									&& !TextUtils.isEmpty(audioId
											.getTextTrim())) {
								ReadThroughAudio readthroughAudio = new ReadThroughAudio();
								readthroughAudio
										.setAudioID(audioId.getTextTrim());

								Element playBegin = temp1
										.element("play_begin");
								if (playBegin != null
										&& !TextUtils.isEmpty(playBegin
												.getTextTrim())) {
									readthroughAudio
											.setStartTime(Float
													.parseFloat(playBegin
															.getTextTrim()));
								}

								Element playEnd = temp1
										.element("play_end");
								if (playEnd != null
										&& !TextUtils.isEmpty(playEnd
												.getTextTrim())) {
									readthroughAudio.setEndTime(Float
											.parseFloat(playEnd.getTextTrim()));
								}

								mCourses.put(idTemp.getTextTrim(),
										readthroughAudio);
							}

							parsePage(courseNode,
									idTemp != null ? idTemp.getTextTrim() : null);
						}
					}
				}
			}
		}
	}

	/**
	 * One course as a chapter of the catalogue: id, name, parent_id, lock_score, test_paper_count
	 * and the page_index of each of its pages.
	 */
	private void parseCardCourse(Element courseNode) {
		CardCourse card = new CardCourse();
		card.setChapterID(parseIntText(courseNode.element("id")));
		Element name = courseNode.element("name");
		card.setCardName(name != null ? name.getTextTrim() : null);
		card.setParentChapterID(parseIntText(courseNode.element("parent_id")));
		card.setLockScore(parseIntText(courseNode.element("lock_score")));
		card.setTestPaperCount(parseIntText(courseNode.element("test_paper_count")));
		List<Element> pageNodes = courseNode.selectNodes("pages/page");
		if (pageNodes != null) {
			for (Element pageNode : pageNodes) {
				Element index = pageNode.element("page_index");
				if (index != null && !TextUtils.isEmpty(index.getTextTrim())
						&& TextUtils.isDigitsOnly(index.getTextTrim())) {
					card.addPageIndex(Integer.parseInt(index.getTextTrim()));
				}
			}
		}
		mCardCourses.add(card);
	}

	private int parseIntText(Element node) {
		if (node != null && !TextUtils.isEmpty(node.getTextTrim())
				&& TextUtils.isDigitsOnly(node.getTextTrim())) {
			return Integer.parseInt(node.getTextTrim());
		}
		return 0;
	}

	/**
	 * Parses the resources (markers) and courses of the book's catalogue file
	 * ({book}/others/config.xml) without its events, for the chapter list.
	 */
	public void parseAllCourses(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		Document document = null;
		try {
			document = createSAXReader().read(new FileInputStream(filePath));
		} catch (Exception e) {
			Log.e("DreamBook", "Exception error");
		}
		if (document != null) {
			clearAll();
			java.io.File others = new java.io.File(filePath).getParentFile();
			mBookPath = others != null && others.getParentFile() != null
					? others.getParentFile().getAbsolutePath() : null;
			mRootElement = document.getRootElement();
			parseResources();
			parseCourses();
		}
	}

	/**
	 * Parses the pages of a course and links them to their markers.
	 */
	private void parsePage(Element courseNode, String courseID) {
		if (courseNode != null) {
			List<Element> pageNodes = courseNode
					.selectNodes("pages/page");
			if (pageNodes != null && pageNodes.size() > 0) {
				for (Element pageNode : pageNodes) {
					if (pageNode != null) {
						Page pageTemp = new Page();
						if (pageTemp != null) {
							Element temp = pageNode.element("id");
							if (temp != null
									&& !TextUtils.isEmpty(temp.getTextTrim())) {
								pageTemp.setID(temp.getTextTrim());

								temp = pageNode
										.element("page_index");
								if (temp != null
										&& !TextUtils.isEmpty(temp
												.getTextTrim())) {
									if (TextUtils.isDigitsOnly(temp
											.getTextTrim())) {
										pageTemp.setPageIndex(Integer
												.parseInt(temp.getTextTrim()));
										mPageIndexs.add(Integer.parseInt(temp
												.getTextTrim()));
									}
								}

								temp = pageNode.element("marker_id");
								if (temp != null) {
									pageTemp.setMarkerID(temp.getTextTrim());
								}

								pageTemp.setCourseID(courseID);

								if (mMarkers != null) {
									Marker pageMarker = getMarkerByID(pageTemp
											.getMarkerID());
									if (pageMarker != null) {
										pageMarker.setPage(pageTemp);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Finds a parsed marker by its ID.
	 * 
	 * @param markerID
	 * @return the marker, or null if none matches
	 */
	private Marker getMarkerByID(String markerID) {
		if (TextUtils.isEmpty(markerID)) {
			return null;
		}

		Marker markerTemp = null;
		if (mMarkers != null && mMarkers.size() > 0) {
			for (Marker marker : mMarkers) {
				if (marker != null) {
					if (markerID.equals(marker.getMarkerID())) {
						markerTemp = marker;
						break;
					}
				}
			}
		}
		if (markerTemp == null) {
			for (Marker marker : mNonElectronicMarkers) {
				if (marker != null && markerID.equals(marker.getMarkerID())) {
					markerTemp = marker;
					break;
				}
			}
		}
		return markerTemp;
	}

	private void parseEvents() {
		List<Element> eventsNodes = mRootElement.elements("events");
		if (eventsNodes != null && eventsNodes.size() == 1) {
			Element eventsNode = eventsNodes.get(0);

			if (eventsNode != null) {
				parseEvent(eventsNode);
			}
		}
	}

	private void parseEvent(Element eventsNode) {
		if (eventsNode != null) {
			List<Element> eventNodes = eventsNode
					.elements("event");
			if (eventNodes != null && eventNodes.size() > 0) {
				for (Element eventNode : eventNodes) {
					BaseEvent event = createEvent(eventNode);

					if (event != null) {
						List<Element> groupNodes = eventNode
								.selectNodes("groups/group");
						if (groupNodes != null && groupNodes.size() > 0) {

							boolean isFirst = true;
							for (Element groupNode : groupNodes) {
								if (groupNode != null) {
									Group group = parseGroup(event, groupNode,
											true);
									if (group != null) {
										if (isFirst) {
											event.setFirstGroupID(group
													.getGroupID());
											isFirst = false;
										}

										event.pushGroup(group.getGroupID(),
												group);
									}
								}
							}

							try {
								mEvents.put(event.getEventKeyID(), event);
							} catch (Exception e) {
								Log.v("DreamBook", "Exception error");
								continue;
							}
						}
					}
				}
			}
		}
	}

	private BaseEvent createEvent(Element eventNode) {
		if (eventNode != null) {
			Element eventTypeNode = eventNode
					.element("event_type");
			if (eventTypeNode != null
					&& !TextUtils.isEmpty(eventTypeNode.getTextTrim())) {
				BaseEvent event = null;
				String eventType = eventTypeNode.getTextTrim();
				if (eventType.equals("DE_EVENT_TRACKED")) {
					event = parseMarkerTrackedEvent(eventNode);
				} else if (eventType.equals("DE_EVENT_TOUCH_BUTTON")) {
					event = parseTouchButtonEvent(eventNode);
				} else if (eventType.equals("DE_EVENT_TOUCH_MODEL")) {
					event = parseTouchModelEvent(eventNode);
				}

				return event;
			}
		}
		return null;
	}

	private BaseEvent parseMarkerTrackedEvent(Element eventNode) {
		if (eventNode == null) {
			return null;
		}

		TrackedEvent event = new TrackedEvent();
		Element temp = eventNode.element("marker_id");
		if (temp != null) {
			event.setMarkerID(temp.getTextTrim());
		}

		parseBaseEvent(event, eventNode);

		return event;
	}

	private BaseEvent parseTouchButtonEvent(Element eventNode) {
		if (eventNode == null) {
			return null;
		}

		TouchButtonEvent event = new TouchButtonEvent();
		Element temp = eventNode.element("action_id");
		if (temp != null) {
			event.setActionID(temp.getTextTrim());
		}

		parseBaseEvent(event, eventNode);

		return event;
	}

	private BaseEvent parseTouchModelEvent(Element eventNode) {
		if (eventNode == null) {
			return null;
		}

		TouchModelEvent event = new TouchModelEvent();
		Element temp = eventNode.element("action_id");
		if (temp != null) {
			event.setActionID(temp.getTextTrim());
		}

		temp = eventNode.element("collider");
		if (temp != null) {
			event.setColliderName(temp.getTextTrim());
		}

		parseBaseEvent(event, eventNode);

		return event;
	}

	private void parseBaseEvent(BaseEvent event, Element eventNode) {
		Element temp = eventNode.element("id");
		if (temp != null) {
			event.setID(temp.getTextTrim());
		}

		temp = eventNode.element("event_type");
		if (temp != null) {
			event.setEventType(temp.getTextTrim());
		}

		event.setEventKeyID();
	}

	private Group parseGroup(BaseEvent event, Element groupNode,
			boolean isNeedSaveHotPoint) {
		Group group = new Group();

		Element idNode = groupNode.element("id");
		if (idNode != null) {
			group.setGroupID(idNode.getTextTrim());
		}

		Element temp = groupNode.element("switch_type");
		if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
			group.setSwitchType(Integer.parseInt(temp.getTextTrim()));
		}

		temp = groupNode.element("delay_time");
		if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
			group.setDelayTime(Float.parseFloat(temp.getTextTrim()));
		}

		temp = groupNode.element("next_group");
		if (temp != null) {
			group.setNextGroup(temp.getTextTrim());
		}

		List<Element> actionNodes = groupNode
				.selectNodes("actions/action");
		if (actionNodes != null && actionNodes.size() > 0) {
			boolean isFirst = true;
			for (Element actionNode : actionNodes) {
				if (actionNode != null) {
					BaseAction action = parseAction(actionNode,
							isNeedSaveHotPoint);
					if (action != null) {
						group.pushAction(action);
						mBaseActions.add(action);

						if (isFirst) {
							event.setFirstActionType(action.getActionType());
							isFirst = false;
						}
					}
				}
			}
		}

		return group;
	}

	private BaseAction parseAction(Element actionNode,
			boolean isNeedSaveHotPoint) {
		Element temp = actionNode.element("action_type");
		if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
			String actionType = temp.getTextTrim();
			BaseAction action = null;
			if ("DE_ACTION_AUDIO".equals(actionType)) {
				action = parseAudioAction(actionNode);
			} else if ("DE_ACTION_2D_IMAGE".equals(actionType)) {
				action = parseImage2DAction(actionNode);
			} else if ("DE_ACTION_2D_VIDEO".equals(actionType)) {
				action = parseVideo2DAction(actionNode);
			} else if ("DE_ACTION_3D_BUTTON".equals(actionType)) {
				action = parseButton3DAction(actionNode);
			} else if ("DE_ACTION_3D_MODEL".equals(actionType)) {
				action = parseModel3DAction(actionNode);
			} else if ("DE_ACTION_WEBSITE".equals(actionType)) {
				action = parseWebsite(actionNode);
			}

			/** Record an unread hot point for every non-button action of the book */
			if (isNeedSaveHotPoint && action != null
					&& action.getActionType() != MXRConstant.ACTION_TYPE.DE_ACTION_3D_BUTTON) {

				String[] keys = { "GUID", "ActionID" };
				String[] values = { mGUID, action.getID() };
				HotPoint hotPoint = MXRDBManager.getInstance(mContext)
						.getHotPoint(keys, values);
				if (hotPoint == null) {
					hotPoint = new HotPoint();
					hotPoint.setActionID(action.getID());
					hotPoint.setGUID(mGUID);
					hotPoint.setIsReaded(false);
					MXRDBManager.getInstance(mContext).saveHotPoint(hotPoint);
				}
			}

			if (action != null) {
				if (isNeedSaveHotPoint) {
					action.setIsCustom(false);
				} else {
					action.setIsCustom(true);
				}
			}

			return action;
		}

		return null;
	}

	private BaseAction parseAudioAction(Element actionNode) {
		Audio audio = new Audio();
		if (!parseBaseAction(audio, actionNode)) {
			return null;
		}

		Element parametersNode = actionNode
				.element("parameters");
		if (parametersNode == null) {
			return null;
		} else {
			Element temp = parametersNode.element("audio_id");
			if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
				audio.setAudioID(temp.getTextTrim());

				temp = parametersNode.element("volume");
				if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
					audio.setVolume(Float.parseFloat(temp.getTextTrim()));
				}

				temp = parametersNode.element("loop");
				if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
					audio.setIsLoop((Boolean.parseBoolean(temp.getTextTrim())));
				}

				temp = parametersNode.element("long");
				if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
					audio.setDurationTime(Float.parseFloat(temp.getTextTrim()));
				}

				temp = parametersNode.element("delay_time");
				if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
					audio.setDelayTime(Float.parseFloat(temp.getTextTrim()));
				}

				temp = parametersNode.element("play_begin");
				if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
					audio.setStartTime(Float.parseFloat(temp.getTextTrim()));
				}

				temp = parametersNode.element("play_end");
				if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
					audio.setEndTime(Float.parseFloat(temp.getTextTrim()));
				}
			} else {
				return null;
			}
		}

		return audio;
	}

	private BaseAction parseImage2DAction(Element actionNode) {
		Image2D image = new Image2D();
		if (!parseBaseAction(image, actionNode)) {
			return null;
		}

		Element parametersNode = actionNode
				.element("parameters");
		if (parametersNode == null) {
			return null;
		} else {

			Element temp = parametersNode.element("image_id");
			if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
				image.setImageID(temp.getTextTrim());

				Vector2D vector = parseVector2DNode(parametersNode,
						"position");
				if (vector != null) {
					image.setPosition(vector);
				}

				Size size = parseSizeNode(parametersNode);
				if (size != null) {
					image.setSize(size);
				}

				temp = parametersNode.element("appear_type");
				if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
					image.setAppearType(Integer.parseInt(temp.getTextTrim()));
				}

			} else {
				return null;
			}
		}

		return image;
	}

	private BaseAction parseVideo2DAction(Element actionNode) {
		Video2D video = new Video2D();
		if (!parseBaseAction(video, actionNode)) {
			return null;
		}

		Element parametersNode = actionNode
				.element("parameters");
		if (parametersNode == null) {
			return null;
		} else {
			Element temp = parametersNode.element("video_id");
			if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
				video.setVideoID(temp.getTextTrim());

				temp = parametersNode.element("video_type");
				if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
					video.setVideoType(Integer.parseInt(temp.getTextTrim()));
				}

				temp = parametersNode.element("loop");
				if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
					video.setIsLoop((Boolean.parseBoolean(temp.getTextTrim())));
				}

				temp = parametersNode.element("play_begin");
				if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
					video.setStartTime(Float.parseFloat(temp.getTextTrim()));
				}

				temp = parametersNode.element("play_end");
				if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
					video.setEndTime(Float.parseFloat(temp.getTextTrim()));
				}

				Vector2D vector = parseVector2DNode(parametersNode,
						"position");
				if (vector != null) {
					video.setPosition(vector);
				}

				Size size = parseSizeNode(parametersNode);
				if (size != null) {
					video.setSize(size);
				}

				temp = parametersNode.element("appear_type");
				if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
					video.setAppearType(Integer.parseInt(temp.getTextTrim()));
				}
			} else {
				return null;
			}
		}

		return video;
	}

	private BaseAction parseButton3DAction(Element actionNode) {
		Button3D button = new Button3D();
		if (!parseBaseAction(button, actionNode)) {
			return null;
		}

		Element parametersNode = actionNode
				.element("parameters");
		if (parametersNode == null) {
			return null;
		} else {
			Element temp = parametersNode.element("image_id");
			if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
				button.setImageID(temp.getTextTrim());
			} else {
				button.setImageID("");
			}

			Vector3D vector = parseVector3DNode(parametersNode,
					"scale");
			if (vector != null) {
				button.setScale(vector);
			}

			vector = parseVector3DNode(parametersNode, "position");
			if (vector != null) {
				button.setPosition(vector);
			}

			vector = parseVector3DNode(parametersNode, "rotation");
			if (vector != null) {
				button.setRotation(vector);
			}

			temp = parametersNode.element("marker_id");
			if (temp != null) {
				button.setMarkerID(temp.getTextTrim());
			}
		}

		return button;
	}

	private BaseAction parseModel3DAction(Element actionNode) {
		Model3D model = new Model3D();
		if (!parseBaseAction(model, actionNode)) {
			return null;
		}

		Element parametersNode = actionNode
				.element("parameters");
		if (parametersNode == null) {
			return null;
		} else {
			Element temp = parametersNode.element("model_id");
			if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
				model.setModelID(temp.getTextTrim());

				Vector3D vector = parseVector3DNode(parametersNode,
						"scale");
				if (vector != null) {
					model.setScale(vector);
				}

				vector = parseVector3DNode(parametersNode,
						"position");
				if (vector != null) {
					model.setPosition(vector);
				}

				vector = parseVector3DNode(parametersNode,
						"rotation");
				if (vector != null) {
					// Convert the rotation from the XML axes: swap Y and Z, negate, offset by 90 degrees
					Vector3D temp1 = new Vector3D(-vector.getX(), -vector.getZ(), -vector.getY() + 90.0F);
					model.setRotation(temp1);
				}

				temp = parametersNode.element("animation");
				if (temp != null) {
					model.setAnimation(temp.getTextTrim());
				}

				temp = parametersNode.element("loop");
				if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
					model.setIsLoop(Boolean.parseBoolean(temp.getTextTrim()));
				}

				temp = parametersNode.element("marker_id");
				if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
					model.setMarkerID(temp.getTextTrim());
				}

			} else {
				return null;
			}
		}

		return model;
	}

	private BaseAction parseWebsite(Element actionNode) {
		Website website = new Website();
		if (!parseBaseAction(website, actionNode)) {
			return null;
		}

		Element parametersNode = actionNode
				.element("parameters");
		if (parametersNode == null) {
			return null;
		} else {
			Element temp = parametersNode.element("link");
			if (temp != null) {
				website.setLink(temp.getTextTrim());
			}
		}

		return website;
	}

	private Vector3D parseVector3DNode(Element actionNode, String nodeType) {
		Vector3D vector = null;
		Element node = actionNode.element(nodeType);
		if (node != null && node.elements().size() == 3) {
			vector = new Vector3D();

			Element node1 = (Element) node.elements().get(0);
			if (node1 != null && !TextUtils.isEmpty(node1.getTextTrim())) {
				vector.setX(Float.parseFloat(node1.getTextTrim()));
			}
			node1 = (Element) node.elements().get(1);
			if (node1 != null && !TextUtils.isEmpty(node1.getTextTrim())) {
				vector.setY(Float.parseFloat(node1.getTextTrim()));
			}
			node1 = (Element) node.elements().get(2);
			if (node1 != null && !TextUtils.isEmpty(node1.getTextTrim())) {
				vector.setZ(Float.parseFloat(node1.getTextTrim()));
			}
		}

		return vector;
	}

	private Vector2D parseVector2DNode(Element actionNode, String nodeType) {
		Vector2D vector = null;
		Element node = actionNode.element(nodeType);
		if (node != null && node.elements().size() == 2) {
			vector = new Vector2D();

			Element node1 = (Element) node.elements().get(0);
			if (node1 != null && !TextUtils.isEmpty(node1.getTextTrim())) {
				vector.setX(Float.parseFloat(node1.getTextTrim()));
			}
			node1 = (Element) node.elements().get(1);
			if (node1 != null && !TextUtils.isEmpty(node1.getTextTrim())) {
				vector.setY(Float.parseFloat(node1.getTextTrim()));
			}
		}

		return vector;
	}

	private Size parseSizeNode(Element actionNode) {
		Size size = null;
		Element node = actionNode.element("size");
		if (node != null && node.elements().size() == 2) {
			size = new Size();

			Element node1 = (Element) node.elements().get(0);
			if (node1 != null && !TextUtils.isEmpty(node1.getTextTrim())) {
				size.setWidth(Integer.parseInt(node1.getTextTrim()));
			}
			node1 = (Element) node.elements().get(1);
			if (node1 != null && !TextUtils.isEmpty(node1.getTextTrim())) {
				size.setHeight(Integer.parseInt(node1.getTextTrim()));
			}
		}

		return size;
	}

	private boolean parseBaseAction(BaseAction action, Element actionNode) {
		Element temp = actionNode.element("id");
		if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
			action.setID(temp.getTextTrim());

			temp = actionNode.element("action_type");
			if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
				action.setActionType(temp.getTextTrim());
			} else {
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	public Environment getEnvironment() {
		return mEnvironment;
	}

	public HashMap<String, String> getResources() {
		return mResources;
	}

	public HashMap<String, BaseEvent> getEvents() {
		return mEvents;
	}

	public ArrayList<Marker> getMarkers() {
		return mMarkers;
	}

	/**
	 * The markers of the printed book that are no pages of the electronic book (listed under
	 * resources/non_electronic_markers, linked to their pages like the other markers).
	 */
	public ArrayList<Marker> getNonElectronicMarkers() {
		return mNonElectronicMarkers;
	}

	/**
	 * What Unity needs of the book's model: the first DE_ACTION_CUSTOMMODEL or DE_ACTION_3D_MODEL
	 * action of its events. Keys: eggActionType, customModelId (model_id), markerId, resStorePath,
	 * storeType (res_store_type, "1" when absent), customResourcePath, customIsChange,
	 * commonModelTypy (common_model_type) and operatingMode, read from the action's parameters.
	 * Only storeType is set when the book has no such action.
	 */
	public Map<String, String> getCustomModelUnityInfo() {
		Map<String, String> info = new HashMap<String, String>();
		info.put("storeType", "1");
		if (mRootElement == null) {
			return info;
		}
		List<Element> actionNodes = mRootElement
				.selectNodes("events/event/groups/group/actions/action");
		if (actionNodes == null) {
			return info;
		}
		for (Element actionNode : actionNodes) {
			Element type = actionNode.element("action_type");
			String actionType = type != null ? type.getTextTrim() : null;
			if (!"DE_ACTION_CUSTOMMODEL".equals(actionType)
					&& !"DE_ACTION_3D_MODEL".equals(actionType)) {
				continue;
			}
			info.put("eggActionType", actionType);
			Element parametersNode = actionNode.element("parameters");
			if (parametersNode != null) {
				String[][] keys = { { "model_id", "customModelId" },
						{ "marker_id", "markerId" },
						{ "res_store_path", "resStorePath" },
						{ "res_store_type", "storeType" },
						{ "custom_resource_path", "customResourcePath" },
						{ "custom_is_change", "customIsChange" },
						{ "common_model_type", "commonModelTypy" },
						{ "operating_mode", "operatingMode" } };
				for (String[] key : keys) {
					Element temp = parametersNode.element(key[0]);
					if (temp != null && !TextUtils.isEmpty(temp.getTextTrim())) {
						info.put(key[1], temp.getTextTrim());
					}
				}
			}
			break;
		}
		return info;
	}

	public HashMap<String, ReadThroughAudio> getCourses() {
		return mCourses;
	}

	/** Whether the book has read-through audio, which continuous reading plays. */
	public boolean isContinueReadEnabled() {
		HashMap<String, ReadThroughAudio> courses = getCourses();
		return courses != null && !courses.isEmpty();
	}

	public ArrayList<CardCourse> getCardCourses() {
		return mCardCourses;
	}

	/** Every action of the parsed events, in the order of the book's XML. */
	public ArrayList<BaseAction> getBaseActions() {
		return mBaseActions;
	}

	/**
	 * The book's resources for the resource menu: for each kind (3D model, video, audio, image,
	 * website) that the pages hold, a header entry (menu flag, kind name, icon) followed by that
	 * kind's actions in page order, each with its page index and a name. An action belongs to the
	 * page whose marker event shows it, directly or through a button of that page.
	 */
	public ArrayList<BaseAction> getSourceActions() {
		ArrayList<BaseAction> sourceActions = new ArrayList<BaseAction>();
		if (mMarkers == null || mEvents == null) {
			return sourceActions;
		}
		MXRConstant.ACTION_TYPE[] kinds = {MXRConstant.ACTION_TYPE.DE_ACTION_3D_MODEL,
				MXRConstant.ACTION_TYPE.DE_ACTION_2D_VIDEO, MXRConstant.ACTION_TYPE.DE_ACTION_AUDIO,
				MXRConstant.ACTION_TYPE.DE_ACTION_2D_IMAGE, MXRConstant.ACTION_TYPE.DE_ACTION_WEBSITE};
		int[] names = {R.string.source_menu_model, R.string.source_menu_video, R.string.source_menu_audio,
				R.string.source_menu_image, R.string.source_menu_website};
		int[] icons = {R.drawable.icon_res_model, R.drawable.icon_res_video, R.drawable.icon_res_audio,
				R.drawable.icon_res_image, R.drawable.icon_res_link};
		HashMap<String, BaseAction> found = new HashMap<String, BaseAction>();
		ArrayList<BaseAction> pageActions = new ArrayList<BaseAction>();
		for (Marker marker : mMarkers) {
			if (marker == null || marker.getPage() == null) {
				continue;
			}
			int pageIndex = marker.getPageIndex();
			for (BaseAction action : getEventActions("DE_EVENT_TRACKED+" + marker.getMarkerID())) {
				if (action instanceof Button3D) {
					for (BaseAction touched : getEventActions("DE_EVENT_TOUCH_BUTTON+" + action.getID())) {
						addSourceAction(found, pageActions, touched, pageIndex);
					}
				} else {
					addSourceAction(found, pageActions, action, pageIndex);
				}
			}
		}
		Collections.sort(pageActions, new Comparator<BaseAction>() {
			@Override
			public int compare(BaseAction a, BaseAction b) {
				return a.getPageIndex() - b.getPageIndex();
			}
		});
		for (int i = 0; i < kinds.length; i++) {
			boolean headerAdded = false;
			for (BaseAction action : pageActions) {
				if (action.getActionType() != kinds[i]) {
					continue;
				}
				if (!headerAdded) {
					BaseAction header = new BaseAction();
					header.setmMenuFlag(true);
					header.setmMenuName(mContext.getString(names[i]));
					header.setmImageID(icons[i]);
					sourceActions.add(header);
					headerAdded = true;
				}
				sourceActions.add(action);
			}
		}
		return sourceActions;
	}

	/** The actions of every group of the event, or none. */
	private ArrayList<BaseAction> getEventActions(String eventKey) {
		ArrayList<BaseAction> actions = new ArrayList<BaseAction>();
		BaseEvent event = mEvents.get(eventKey);
		if (event != null && event.getGroups() != null) {
			for (Group group : event.getGroups().values()) {
				if (group != null && group.getActions() != null) {
					actions.addAll(group.getActions());
				}
			}
		}
		return actions;
	}

	/** Takes a resource action once, on the first page that shows it, named after its resource. */
	private void addSourceAction(HashMap<String, BaseAction> found, ArrayList<BaseAction> pageActions,
			BaseAction action, int pageIndex) {
		if (action == null || TextUtils.isEmpty(action.getID()) || found.containsKey(action.getID())) {
			return;
		}
		String name = null;
		if (action instanceof Model3D) {
			name = ((Model3D) action).getCaption();
		} else if (action instanceof Video2D) {
			name = getResourceName(((Video2D) action).getVideoID());
		} else if (action instanceof Audio) {
			name = getResourceName(((Audio) action).getAudioID());
		} else if (action instanceof Image2D) {
			name = getResourceName(((Image2D) action).getImageID());
		} else if (action instanceof Website) {
			name = ((Website) action).getLink();
		} else {
			return;
		}
		action.setPageIndex(pageIndex);
		action.setmName(TextUtils.isEmpty(name) ? action.getID() : name);
		found.put(action.getID(), action);
		pageActions.add(action);
	}

	/** The file name (without extension) of the resource with this id, or null. */
	private String getResourceName(String resourceID) {
		String path = (mResources == null || resourceID == null) ? null : mResources.get(resourceID);
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		String name = new java.io.File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** How many resources (models, videos, audios, images) the parsed book holds. */
	public int getResourceCount() {
		return mResources == null ? 0 : mResources.size();
	}

	public ArrayList<Integer> getPageIndexs() {
		return mPageIndexs;
	}

	public void clearAll() {
		if (mEnvironment != null) {
			mEnvironment.clear();
		}

		if (mResources != null) {
			mResources.clear();
		}

		if (mEvents != null) {
			mEvents.clear();
		}

		if (mMarkers != null) {
			mMarkers.clear();
		}

		if (mNonElectronicMarkers != null) {
			mNonElectronicMarkers.clear();
		}

		if (mCourses != null) {
			mCourses.clear();
		}

		if (mPageIndexs != null) {
			mPageIndexs.clear();
		}

		if (mCardCourses != null) {
			mCardCourses.clear();
		}

		if (mBaseActions != null) {
			mBaseActions.clear();
		}
	}

	public void print() {
		Log.v("DreamBook", "--------------mEnvironment");

		if (mEnvironment != null) {
			mEnvironment.print();
		}

		Log.v("DreamBook", "--------------mResources");
		if (mResources != null && mResources.size() > 0) {
			Iterator<Map.Entry<String, String>> iter = mResources.entrySet()
					.iterator();
			if (iter != null) {
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					if (entry != null) {
						Log.v("DreamBook", "key:" + entry.getKey() + "|value:"
								+ entry.getValue());
					}
				}
			}
		}

		Log.v("DreamBook", "--------------mEvents");
		if (mEvents != null && mEvents.size() > 0) {
			Iterator<Map.Entry<String, BaseEvent>> iter = mEvents.entrySet()
					.iterator();
			if (iter != null) {
				while (iter.hasNext()) {
					Log.v("DreamBook", "----------------------");
					Map.Entry<String, BaseEvent> entry = iter.next();
					if (entry != null) {
						Log.v("DreamBook", "key:" + entry.getKey());

						if (entry.getValue() instanceof BaseEvent) {
							entry.getValue().print();
						}
					}
				}
			}
		}

		Log.v("DreamBook", "--------------mMarkers");
		if (mMarkers != null && mMarkers.size() > 0) {
			for (Marker marker : mMarkers) {
				if (marker != null) {
					Log.v("DreamBook", marker.toString());
				}
			}
		}

		Log.v("DreamBook", "--------------mCourses");
		if (mCourses != null && mCourses.size() > 0) {
			Iterator<Map.Entry<String, ReadThroughAudio>> iter = mCourses
					.entrySet().iterator();
			if (iter != null) {
				while (iter.hasNext()) {
					Map.Entry<String, ReadThroughAudio> entry = iter.next();
					if (entry != null
							&& entry.getValue() instanceof ReadThroughAudio) {
						Log.v("DreamBook", "key:" + entry.getKey());
						entry.getValue().print();
					}
				}
			}
		}

		Log.v("DreamBook", "--------------mPageIndexs");
		if (mPageIndexs != null && mPageIndexs.size() > 0) {
			for (Integer integer : mPageIndexs) {
				Log.v("DreamBook", "------:" + integer);
			}
		}

	}

	public Environment parseEnvironmentForLoad(String bookPath, String filePath) {
		SAXReader saxReader = createSAXReader();
		Document document = null;
		try {
			document = saxReader.read(new FileInputStream(filePath));
		} catch (DocumentException e) {
			Log.e("DreamBook", "DocumentException error");
		} catch (Exception e) {
			Log.e("DreamBook", "Exception error");
		}

		Environment tempEnv = null;
		if (document != null) {
			mRootElement = document.getRootElement();

			tempEnv = new Environment();
			parseEnvironment(bookPath, tempEnv);
		}

		return tempEnv;
	}

	public HashMap<String, String> parseResources(String bookPath,
			String filePath) {
		if (TextUtils.isEmpty(bookPath) || TextUtils.isEmpty(filePath)) {
			return null;
		}

		SAXReader saxReader = createSAXReader();
		Document document = null;
		try {
			document = saxReader.read(new FileInputStream(filePath));
		} catch (DocumentException e) {
			Log.e("DreamBook", "DocumentException error");
		} catch (Exception e) {
			Log.e("DreamBook", "Exception error");
		}

		HashMap<String, String> tempHashMap = null;
		if (document != null) {
			mRootElement = document.getRootElement();

			tempHashMap = new HashMap<String, String>();

			List<Element> resourceNodes = mRootElement
					.selectNodes("resources");
			if (resourceNodes != null && resourceNodes.size() == 1) {
				Element resourceNode = resourceNodes.get(0);

				if (resourceNode != null) {
					parseModel(resourceNode, bookPath, tempHashMap);

					parseVideo(resourceNode, bookPath, tempHashMap);

					parseAudio(resourceNode, bookPath, tempHashMap);

					parseImage(resourceNode, bookPath, tempHashMap);
				}
			}
		}

		return tempHashMap;
	}

	/**
	 * Parses the models into the given map.
	 */
	private void parseModel(Element resourceNode, String bookPath,
			HashMap<String, String> tempHashMap) {
		if (resourceNode != null) {
			List<Element> modelNodes = resourceNode
					.selectNodes("models/model");
			if (modelNodes != null && modelNodes.size() > 0) {
				parseOtherResourceNode(bookPath, modelNodes, tempHashMap);
			}
		}
	}

	/**
	 * Parses the videos into the given map.
	 */
	private void parseVideo(Element resourceNode, String bookPath,
			HashMap<String, String> tempHashMap) {
		if (resourceNode != null) {
			List<Element> videoNodes = resourceNode
					.selectNodes("videos/video");
			if (videoNodes != null && videoNodes.size() > 0) {
				parseOtherResourceNode(bookPath, videoNodes, tempHashMap);
			}
		}
	}

	/**
	 * Parses the audios into the given map.
	 */
	private void parseAudio(Element resourceNode, String bookPath,
			HashMap<String, String> tempHashMap) {
		if (resourceNode != null) {
			List<Element> audioNodes = resourceNode
					.selectNodes("audios/audio");
			if (audioNodes != null && audioNodes.size() > 0) {
				parseOtherResourceNode(bookPath, audioNodes, tempHashMap);
			}
		}
	}

	/**
	 * Parses the images into the given map.
	 */
	private void parseImage(Element resourceNode, String bookPath,
			HashMap<String, String> tempHashMap) {
		if (resourceNode != null) {
			List<Element> imageNodes = resourceNode
					.selectNodes("images/image");
			if (imageNodes != null && imageNodes.size() > 0) {
				parseOtherResourceNode(bookPath, imageNodes, tempHashMap);
			}
		}
	}

	private void parseOtherResourceNode(String bookPath,
			List<Element> nodeList, HashMap<String, String> tempHashMap) {
		if (nodeList == null || nodeList.size() == 0) {
			return;
		}

		for (Element nodeTemp : nodeList) {
			Element idNode = nodeTemp.element("id");
			Element pathNode = nodeTemp.element("path");
			if (idNode != null
					&& !TextUtils.isEmpty(idNode.getTextTrim())
					&& pathNode != null
					&& !TextUtils.isEmpty(pathNode.getTextTrim())) {
				tempHashMap.put(idNode.getTextTrim(),
						bookPath + pathNode.getTextTrim());
			}
		}
	}

	public HashMap<String, BaseEvent> parseEvents(String filePath,
			String markerID) {
		if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(markerID)) {
			return null;
		}

		SAXReader saxReader = createSAXReader();
		Document document = null;
		try {
			document = saxReader.read(new FileInputStream(filePath));
		} catch (DocumentException e) {
			Log.e("DreamBook", "DocumentException error");
		} catch (Exception e) {
			Log.e("DreamBook", "Exception error");
		}

		HashMap<String, BaseEvent> events = null;
		if (document != null) {
			mRootElement = document.getRootElement();

			events = new HashMap<String, BaseEvent>();

			List<Element> eventsNodes = mRootElement
					.elements("events");
			if (eventsNodes != null && eventsNodes.size() == 1) {
				Element eventsNode = eventsNodes.get(0);

				if (eventsNode != null) {
					parseEvent(eventsNode, events, markerID);
				}
			}
		}

		return events;
	}

	/**
	 * Collects the tracked events of the given marker, then the touch events
	 * whose action belongs to one of the collected events.
	 */
	private void parseEvent(Element eventsNode,
			HashMap<String, BaseEvent> eventsTemp, String markerID) {
		if (eventsNode != null) {
			List<Element> eventNodes = eventsNode
					.elements("event");
			if (eventNodes != null && eventNodes.size() > 0) {

				ArrayList<String> actionIds = new ArrayList<String>();
				for (Element eventNode : eventNodes) {
					BaseEvent event = createEvent(eventNode);
					if (event != null) {
						if (event.getEventType() == MXRConstant.EVENT_TYPE.DE_EVENT_TRACKED) {
							if (((TrackedEvent) event).getMarkerID().equals(
									markerID)) {
								List<Element> groupNodes = eventNode
										.selectNodes("groups/group");
								if (groupNodes != null && groupNodes.size() > 0) {
									boolean isFirst = true;
									for (Element groupNode : groupNodes) {
										if (groupNode != null) {
											Group group = parseGroup(event,
													groupNode, false);
											if (group != null) {
												if (isFirst) {
													event.setFirstGroupID(group
															.getGroupID());
													isFirst = false;
												}

												event.pushGroup(
														group.getGroupID(),
														group);

												ArrayList<BaseAction> tempActions = group
														.getActions();
												for (BaseAction action : tempActions) {
													if (action != null) {
														actionIds.add(action
																.getID());
													}
												}
											}
										}
									}

									try {
										eventsTemp.put(event.getEventKeyID(),
												event);
									} catch (Exception e) {
										Log.v("DreamBook",
												"Exception error");
										continue;
									}
								}
							}
						} else {
							if (actionIds != null && actionIds.size() > 0) {
								String currentActionID = null;
								switch (event.getEventType()) {
								case DE_EVENT_TOUCH_BUTTON:
									currentActionID = ((TouchButtonEvent) event)
											.getActionID();
									break;
								case DE_EVENT_TOUCH_MODEL:
									currentActionID = ((TouchModelEvent) event)
											.getActionID();
									break;
								default:
									break;
								}

								if (actionIds.contains(currentActionID)) {
									List<Element> groupNodes = eventNode
											.selectNodes("groups/group");
									if (groupNodes != null
											&& groupNodes.size() > 0) {
										boolean isFirst = true;
										for (Element groupNode : groupNodes) {
											if (groupNode != null) {
												Group group = parseGroup(event,
														groupNode, false);
												if (group != null) {
													if (isFirst) {
														event.setFirstGroupID(group
																.getGroupID());
														isFirst = false;
													}

													event.pushGroup(
															group.getGroupID(),
															group);
												}
											}
										}

										try {
											eventsTemp.put(
													event.getEventKeyID(),
													event);
										} catch (Exception e) {
											Log.v("DreamBook",
													"Exception error");
											continue;
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public int getPreviewIndex(String filePath, String previewID) {
		if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(previewID)) {
			return -1;
		}

		SAXReader saxReader = createSAXReader();
		Document document = null;
		try {
			document = saxReader.read(new FileInputStream(filePath));
		} catch (DocumentException e) {
			Log.e("DreamBook", "DocumentException error");
		} catch (Exception e) {
			Log.e("DreamBook", "Exception error");
		}

		if (document != null) {
			mRootElement = document.getRootElement();

			List<Element> coursesNodes = mRootElement
					.elements("courses");
			if (coursesNodes != null && coursesNodes.size() == 1) {
				Element coursesNode = coursesNodes.get(0);

				if (coursesNode != null) {
					List<Element> courseNodes = coursesNode
							.elements("course");
					if (courseNodes != null && courseNodes.size() > 0) {
						for (Element courseNode : courseNodes) {
							if (courseNode != null) {
								List<Element> pageNodes = courseNode
										.selectNodes("pages/page");
								if (pageNodes != null && pageNodes.size() > 0) {
									for (Element pageNode : pageNodes) {
										if (pageNode != null) {
											Element temp = pageNode
													.element("marker_id");
											if (temp != null
													&& previewID.equals(temp
															.getTextTrim())) {
												temp = pageNode
														.element("page_index");
												if (temp != null
														&& !TextUtils
																.isEmpty(temp
																		.getTextTrim())) {
													if (TextUtils
															.isDigitsOnly(temp
																	.getTextTrim())) {
														// page_index is 1-based; return a 0-based index
														int index = Integer
																.parseInt(temp
																		.getTextTrim());
														return index > 0 ? index - 1
																: 0;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return -1;
	}

	public HashMap<String, BaseEvent> parseEvents(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}

		SAXReader saxReader = createSAXReader();
		Document document = null;
		try {
			document = saxReader.read(new FileInputStream(filePath));
		} catch (DocumentException e) {
			Log.e("DreamBook", "DocumentException error");
		} catch (Exception e) {
			Log.e("DreamBook", "Exception error");
		}

		HashMap<String, BaseEvent> events = null;
		if (document != null) {
			mRootElement = document.getRootElement();

			events = new HashMap<String, BaseEvent>();

			List<Element> eventsNodes = mRootElement
					.elements("events");
			if (eventsNodes != null && eventsNodes.size() == 1) {
				Element eventsNode = eventsNodes.get(0);

				if (eventsNode != null) {
					parseEvent(eventsNode, events);
				}
			}
		}

		return events;
	}

	private void parseEvent(Element eventsNode,
			HashMap<String, BaseEvent> eventsTemp) {
		if (eventsNode != null) {
			List<Element> eventNodes = eventsNode
					.elements("event");
			if (eventNodes != null && eventNodes.size() > 0) {

				ArrayList<String> actionIds = new ArrayList<String>();
				for (Element eventNode : eventNodes) {
					BaseEvent event = createEvent(eventNode);
					if (event != null) {
						List<Element> groupNodes = eventNode
								.selectNodes("groups/group");
						if (groupNodes != null && groupNodes.size() > 0) {
							boolean isFirst = true;
							for (Element groupNode : groupNodes) {
								if (groupNode != null) {
									Group group = parseGroup(event, groupNode,
											false);
									if (group != null) {
										if (isFirst) {
											event.setFirstGroupID(group
													.getGroupID());
											isFirst = false;
										}

										event.pushGroup(group.getGroupID(),
												group);

										ArrayList<BaseAction> tempActions = group
												.getActions();
										for (BaseAction action : tempActions) {
											if (action != null) {
												actionIds.add(action.getID());
											}
										}
									}
								}
							}

							try {
								eventsTemp.put(event.getEventKeyID(), event);
							} catch (Exception e) {
								Log.v("DreamBook", "Exception error");
								continue;
							}
						}
					}
				}
			}
		}
	}

}
