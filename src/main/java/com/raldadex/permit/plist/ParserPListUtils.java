/*
 * Reads and writes property-list files through the dd-plist library. It handles two kinds of file:
 * bundled asset plists that describe task flows, and per-order and per-person Summery.plist files
 * plus an orders.plist index, located through ProcessUtils paths. Readers parse a file into an
 * NSDictionary or NSArray and copy each key into a plain structure object through the getString,
 * getBoolean, getInteger, getLong, getDate and getHashMap helpers; those helpers fall back to
 * defaults instead of throwing. Writers reverse this: they build dictionaries and arrays with put
 * and setValue, then save the result as XML, and they share the class lock because they are static
 * synchronized. Most file readers and all writers catch exceptions and log them, and a writer then
 * returns false.
 */
package com.raldadex.permit.plist;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.raldadex.permit.ProcessUtils;
import com.raldadex.permit.plist.structure.ActualTask;
import com.raldadex.permit.plist.structure.PListValue;
import com.raldadex.permit.plist.structure.ProcessTask;
import com.raldadex.permit.plist.structure.TaskHead;
import com.raldadex.permit.plist.structure.WriteOrders;
import com.raldadex.permit.plist.structure.WriteOrdersSummery;
import com.raldadex.permit.plist.structure.WritePersonAdd;
import com.raldadex.permit.plist.structure.WritePersonEmergency;
import com.raldadex.permit.plist.structure.WritePersonMain;
import com.raldadex.permit.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import quabelia.architecture.common.Common;
import quabelia.architecture.utils.LogUtils;
import quabelia.architecture.utils.UnifiedFileUtils;

public class ParserPListUtils {

    /**
     * 遍历所有的PList 找到所有 DataKey的Value
     */
    public static final void getAllTaskTheValueOfTheKey(String key) {
        // The four flow index assets to scan. getListData turns each one into ProcessTask entries,
        // and each entry's Task name plus ".plist" names a task asset to search.
        String[] plist = new String[]{"MainApplierTasks" + ".plist",//
                "TeenApplierTasks" + ".plist",//
                "EmergencyContactsTasks" + ".plist",//
                "RelativeTasks" + ".plist"};//

        for (String p : plist) {
            // A fresh list for each index file, so each output text file holds only the keys found
            // in its own flow's tasks.
            ArrayList<String> dataKey = new ArrayList<String>();
            List<ProcessTask> task = getListData(p);
            for (ProcessTask t : task) {
                // getNSDictionary returns null for a missing or unparsable asset; find matches
                // neither instanceof branch on null, so such a task adds nothing.
                find(getNSDictionary(t.Task + ".plist"), "DataKey", dataKey);
            }
            try {
                // The writer opens in append mode, so running this again adds lines to the
                // existing "<index>.plist.txt" instead of replacing it.
                File saveFile = new File(UnifiedFileUtils.getTextPath(), p + ".txt");
                FileWriter fw = new FileWriter(saveFile, true);
                for (String value : dataKey) {
                    // Each value is labelled with the given key; for example, key "DataKey" and
                    // value "Name" produce the line "DataKey : Name".
                    LogUtils.print(key + " : " + value);
                    fw.write(key + " : " + value + "\n");
                }
                fw.flush();
                fw.close();
            } catch (Exception e) {
                LogUtils.defaultLog(e);
            }

        }

    }

    /**
     * 遍历 plist文件中所有的 DataKey
     */
    public static final void find(final Object object, final String findKey, final ArrayList<String> list) {
        // Depth-first walk. Dictionaries are scanned entry by entry and arrays element by element;
        // any other NSObject is a leaf and is ignored. Matches are appended in traversal order
        // with duplicates kept, and because HashMap iteration order is unspecified, the order
        // among sibling keys is not fixed.
        if (object instanceof NSDictionary) {
            final HashMap<String, NSObject> map = ((NSDictionary) object).getHashMap();
            Iterator<Map.Entry<String, NSObject>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, NSObject> entry = iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                if (key != null && val != null) {
                    if (findKey.equals(key.toString())) {
                        list.add(val.toString());
                        // A matched value is added through toString and not descended into, so a
                        // nested dictionary stored under the search key is not searched.
                        continue;
                    }
                }
                // Non-matching entries whose values are containers are searched recursively, so
                // matches at any depth are found.
                if (val instanceof NSDictionary) {
                    find(val, findKey, list);
                } else if (val instanceof NSArray) {
                    for (NSObject o : ((NSArray) val).getArray()) {
                        find(o, findKey, list);
                    }
                }
            }
        } else if (object instanceof NSArray) {
            for (NSObject o : ((NSArray) object).getArray()) {
                find(o, findKey, list);
            }
        }

    }

    /**
     * Loads the person's Summery.plist from the order/person folder into a WritePersonAdd. On any
     * failure, such as a missing file, a parse error or a root that is not a dictionary, it logs
     * the exception and returns the object with only the fields set before the failure.
     */
    public static final WritePersonAdd getWritePersonAdd(final String twpOrderId, String localId) {
        WritePersonAdd personAdd = new WritePersonAdd();
        try {
            String path = ProcessUtils.getOrdersPersonPath(twpOrderId, localId);
            InputStream stream = new FileInputStream(new File(path + "Summery.plist"));
            // The cast throws ClassCastException when the root is an array or scalar; the catch
            // below handles it.
            NSDictionary plist = (NSDictionary) PropertyListParser.parse(stream);
            stream.close();
            // getBoolean yields null for a missing key, so these Boolean fields can stay unset
            // rather than false.
            personAdd.CollectiveRegisteredResidence = getBoolean(plist, "CollectiveRegisteredResidence");
            personAdd.RegisteredResidenceOwner = getBoolean(plist, "RegisteredResidenceOwner");
            personAdd.IdNumber = getString(plist, "IdNumber");
            personAdd.Name = getString(plist, "Name");
            personAdd.Relative_RelationshipProofWay = getInteger(plist, "Relative_RelationshipProofWay");
            personAdd.Email = getString(plist, "Email");
            personAdd.Telephone = getString(plist, "Telephone");
            personAdd.PropertyProofWay = getInteger(plist, "PropertyProofWay");
            personAdd.RelationshipWithMainApplier = getString(plist, "RelationshipWithMainApplier");
        } catch (Exception e) {
            LogUtils.defaultLog(e);
        }

        return personAdd;
    }

    /**
     * Reads the same Summery.plist location as the other person readers, but picks the
     * emergency-contact field set, including LivingAddress, SharedResidence and
     * OriginResidenceType. Keys absent from the file fall back to the helper defaults.
     */
    public static final WritePersonEmergency getWritePersonEmergency(final String twpOrderId, String localId) {
        final WritePersonEmergency person = new WritePersonEmergency();
        try {
            String path = ProcessUtils.getOrdersPersonPath(twpOrderId, localId);
            InputStream stream = new FileInputStream(new File(path + "Summery.plist"));
            NSDictionary plist = (NSDictionary) PropertyListParser.parse(stream);
            stream.close();
            person.CollectiveRegisteredResidence = getBoolean(plist, "CollectiveRegisteredResidence");
            person.RegisteredResidenceOwner = getBoolean(plist, "RegisteredResidenceOwner");
            person.LivingAddress = getString(plist, "LivingAddress");
            person.Telephone = getString(plist, "Telephone");
            person.IdNumber = getString(plist, "IdNumber");
            person.Name = getString(plist, "Name");
            person.RelationshipWithMainApplier = getString(plist, "RelationshipWithMainApplier");
            person.Relative_RelationshipProofWay = getInteger(plist, "Relative_RelationshipProofWay");
            person.SharedResidence = getBoolean(plist, "SharedResidence");
            person.OriginResidenceType = getInteger(plist, "OriginResidenceType");
            person.Email = getString(plist, "Email");
        } catch (Exception e) {
            LogUtils.defaultLog(e);
        }
        return person;

    }

    /**
     * The main applicant's subset of person fields, read from the same per-person Summery.plist
     * path.
     */
    public static final WritePersonMain getWritePersonMain(final String twpOrderId, String localId) {
        WritePersonMain personMain = new WritePersonMain();

        try {
            String path = ProcessUtils.getOrdersPersonPath(twpOrderId, localId);
            InputStream stream = new FileInputStream(new File(path + "Summery.plist"));
            NSDictionary plist = (NSDictionary) PropertyListParser.parse(stream);
            stream.close();
            personMain.CollectiveRegisteredResidence = getBoolean(plist, "CollectiveRegisteredResidence");
            personMain.RegisteredResidenceOwner = getBoolean(plist, "RegisteredResidenceOwner");
            personMain.Email = getString(plist, "Email");
            personMain.IdNumber = getString(plist, "IdNumber");
            personMain.Name = getString(plist, "Name");
            personMain.PropertyProofWay = getInteger(plist, "PropertyProofWay");
            personMain.Telephone = getString(plist, "Telephone");
        } catch (Exception e) {
            LogUtils.defaultLog(e);
        }

        return personMain;
    }

    /**
     * Reads the order-level Summery.plist from the order folder: scalar contact fields, travel
     * dates and the list of applicants.
     */
    public static final WriteOrdersSummery getWriteOrdersSummery(final String twpOrderId) {
        final WriteOrdersSummery writeOrdersSummery = new WriteOrdersSummery();
        try {
            String oneTwpPath = ProcessUtils.getOneOrderPath(twpOrderId);
            InputStream stream = new FileInputStream(new File(oneTwpPath + "Summery.plist"));
            NSDictionary plist = (NSDictionary) PropertyListParser.parse(stream);
            stream.close();
            writeOrdersSummery.Name = getString(plist, "Name");
            // getDate returns null when the key is missing or its value is not an NSDate.
            writeOrdersSummery.TravelBeginDate = getDate(plist, "TravelBeginDate");
            writeOrdersSummery.TravelEndDate = getDate(plist, "TravelEndDate");
            writeOrdersSummery.Email = getString(plist, "Email");
            writeOrdersSummery.Telephone = getString(plist, "Telephone");
            final NSObject obj = plist.objectForKey("Applicants");
            // If Applicants is missing or is not an array, the summary returns with its scalar
            // fields filled and no applicants added.
            if (obj == null || !(obj instanceof NSArray))
                return writeOrdersSummery;
            NSObject[] adds = ((NSArray) obj).getArray();
            WriteOrdersSummery.Add add = null;
            // Each element is expected to be a dictionary; for any other element, getString gives
            // "" for both Name and Relationship.
            for (NSObject p : adds) {
                add = new WriteOrdersSummery.Add();
                add.Name = getString(p, "Name");
                add.Relationship = getString(p, "Relationship");
                writeOrdersSummery.Applicants.add(add);
            }
        } catch (Exception e) {
            LogUtils.defaultLog(e);
        }
        return writeOrdersSummery;

    }

    /**
     * Reads orders.plist, whose root must be an array of order dictionaries. The casts on each
     * order and its People, CompletedTasks and UploadedTaskItems are unchecked, so a missing or
     * mistyped one throws and ends the read; orders already added stay in the returned object.
     */
    public static final WriteOrders getWriteOrders() {
        WriteOrders writeOrders = new WriteOrders();
        // dict is the list held by the result object, so the adds below show up in the returned
        // value.
        List<WriteOrders.Dict> dict = writeOrders.dict;
        try {
            InputStream stream = new FileInputStream(new File(ProcessUtils.getOrdersPath()
                    + "orders.plist"));
            NSObject[] orders = ((NSArray) PropertyListParser.parse(stream)).getArray();
            stream.close();


            WriteOrders.Dict di = null;
            for (NSObject order : orders) {
                di = new WriteOrders.Dict();


                // objectForKey returns null for an absent key, and getArray on that null throws,
                // which stops parsing at this order.
                NSObject[] people = ((NSArray) ((NSDictionary) order).objectForKey("People")).getArray();
                WriteOrders.Dict.People p1 = null;

                List<WriteOrders.Dict.People> people2 = di.People;
                for (NSObject p : people) {
                    p1 = new WriteOrders.Dict.People();

                    NSObject[] CompletedTasks = ((NSArray) ((NSDictionary) p).objectForKey("CompletedTasks")).getArray();
                    NSObject[] UploadedTaskItems = ((NSArray) ((NSDictionary) p).objectForKey("UploadedTaskItems")).getArray();
                    // These checks only catch getArray returning null; an absent key has already
                    // thrown on the line above.
                    if (CompletedTasks != null) {
                        for (NSObject t : CompletedTasks) {
                            p1.CompletedTasks.add(t.toString());
                        }
                    }
                    if (UploadedTaskItems != null) {
                        for (NSObject t : UploadedTaskItems) {
                            p1.UploadedTaskItems.add(t.toString());
                        }
                    }

                    p1.Name = getString(p, "Name");
                    p1.LocalId = getString(p, "LocalId");
                    p1.TwpAttId = getString(p, "TwpAttId");
                    p1.AttId = getString(p, "AttId");
                    p1.HasSubmitted = getBoolean(p, "HasSubmitted");
                    people2.add(p1);

                }
                NSDictionary orderDict = (NSDictionary) order;
                // DictProgress is optional, and when it is absent the order's progress list is
                // left as constructed.
                NSArray progressArray = (NSArray) orderDict.objectForKey("DictProgress");
                if (progressArray != null) {
                    NSObject[] progress = progressArray.getArray();
                    List<WriteOrders.Dict.Progress> progress2 = di.DictProgress;
                    for (NSObject p : progress) {
                        WriteOrders.Dict.Progress p2 = new WriteOrders.Dict.Progress();
                        p2.date = getString(p, "date");
                        p2.info = getString(p, "info");
                        progress2.add(p2);
                    }
                }


                // getLong converts the value's text; it returns 0 only when the order is null or
                // the conversion throws.
                di.TimeStamp = getLong(order, "TimeStamp");
                di.Progress = getString(order, "Progress");
                di.OrderStatus = getString(order, "OrderStatus");
                di.SuccessTime = getString(order, "SuccessTime");
                di.hasSubmitted = getBoolean(order, "hasSubmitted");
                di.TwpOrderId = getString(order, "TwpOrderId");
                di.OrderId = getString(order, "OrderId");
                di.Memo = getString(order, "Memo");
                // getHashMap returns an empty map when Errors is absent, so an order without
                // errors still gets a usable map.
                di.Errors = getHashMap(order, "Errors");
                // An order is added only after all its fields are read, so a failure partway
                // through an order drops that order but keeps the earlier ones.
                dict.add(di);
            }
        } catch (Exception e) {
            LogUtils.defaultLog(e);
        }

        return writeOrders;

    }

    /**
     * Rebuilds orders.plist from writeOrders and overwrites it as XML, using the same keys
     * getWriteOrders reads, so a read-modify-write keeps the file's shape. Because it is static
     * synchronized, it cannot interleave with the other writers here. It returns false after
     * logging any failure.
     */
    public static final synchronized boolean writeOrdersPList(final WriteOrders writeOrders) {
        try {
            int i = 0;
            int length = writeOrders.dict.size();
            // The array is sized to the order count up front, and setValue fills its slots by
            // index.
            final NSArray array = new NSArray(length);

            for (i = 0; i < length; i++) {
                WriteOrders.Dict dict = writeOrders.dict.get(i);
                NSDictionary args = new NSDictionary();
                NSArray People = new NSArray(dict.People.size());
                int j = 0;
                for (j = 0; j < dict.People.size(); j++) {
                    WriteOrders.Dict.People people = dict.People.get(j);
                    NSDictionary peoples = new NSDictionary();
                    // put hands these lists to NSDictionary.put, which wraps Java values as plist
                    // objects. Null and empty-string fields are skipped, and getString later reads
                    // such an absent key back as "".
                    put(peoples, "CompletedTasks", people.CompletedTasks);
                    put(peoples, "UploadedTaskItems", people.UploadedTaskItems);
                    put(peoples, "Name", people.Name);
                    put(peoples, "LocalId", people.LocalId);
                    put(peoples, "TwpAttId", people.TwpAttId);
                    put(peoples, "AttId", people.AttId);
                    put(peoples, "HasSubmitted", people.HasSubmitted);
                    // setValue stores only into an array with a nonzero count; here the count
                    // equals People.size(), so every index j fits.
                    setValue(People, j, peoples);
                }
                NSArray progress = new NSArray(dict.DictProgress.size());
                for (j = 0; j < dict.DictProgress.size(); j++) {
                    WriteOrders.Dict.Progress p = dict.DictProgress.get(j);
                    NSDictionary pr = new NSDictionary();
                    put(pr, "date", p.date);
                    put(pr, "info", p.info);
                    setValue(progress, j, pr);
                }
                // Empty People or progress arrays are still written, because put skips only null
                // and empty strings.
                put(args, "People", People);
                put(args, "DictProgress", progress);
                put(args, "TimeStamp", dict.TimeStamp);
                put(args, "Progress", dict.Progress);
                put(args, "SuccessTime", dict.SuccessTime);
                put(args, "OrderStatus", dict.OrderStatus);
                put(args, "hasSubmitted", dict.hasSubmitted);
                put(args, "TwpOrderId", dict.TwpOrderId);
                put(args, "OrderId", dict.OrderId);
                put(args, "Memo", dict.Memo);
                // Errors goes through put as a Java map, and getWriteOrders reads it back through
                // getHashMap.
                put(args, "Errors", dict.Errors);
                setValue(array, i, args);
            }

            // saveAsXML writes the whole array, replacing the previous orders.plist content.
            PropertyListParser.saveAsXML(array, new File(ProcessUtils.getOrdersPath() + "orders.plist"));

            return true;
        } catch (Exception e) {
            LogUtils.defaultLog(e);
        }
        return false;
    }

    /**
     * Writes the order-level Summery.plist with the keys getWriteOrdersSummery reads. Applicants
     * becomes an array of Name/Relationship dictionaries, and a null or empty Name or Relationship
     * is simply left out.
     */
    public static final synchronized boolean writeOrdersSummery(final WriteOrdersSummery writeOrdersSummery, final String twpOrderId) {
        try {

            NSDictionary dict = new NSDictionary();
            put(dict, "Name", writeOrdersSummery.Name);
            int i = 0;
            int length = writeOrdersSummery.Applicants.size();
            // With no applicants this is a zero-length array, setValue is never called, and an
            // empty Applicants array is saved.
            final NSArray array = new NSArray(writeOrdersSummery.Applicants.size());
            for (i = 0; i < length; i++) {
                final WriteOrdersSummery.Add add = writeOrdersSummery.Applicants.get(i);
                final NSDictionary addDict = new NSDictionary();
                put(addDict, "Name", add.Name);
                put(addDict, "Relationship", add.Relationship);
                setValue(array, i, addDict);
            }
            put(dict, "Applicants", array);
            // A null travel date is skipped by put, so the key is absent and getDate reads it back
            // as null.
            put(dict, "TravelBeginDate", writeOrdersSummery.TravelBeginDate);
            put(dict, "TravelEndDate", writeOrdersSummery.TravelEndDate);
            put(dict, "Email", writeOrdersSummery.Email);
            put(dict, "Telephone", writeOrdersSummery.Telephone);
            final String path = ProcessUtils.getOneOrderPath(twpOrderId);
            PropertyListParser.saveAsXML(dict, new File(path + "Summery.plist"));
            return true;
        } catch (Exception e) {
            LogUtils.defaultLog(e);
        }
        return false;
    }

    /**
     * Overwrites the per-person Summery.plist with the WritePersonAdd field set. The emergency and
     * main writers target the same path, so the file holds whichever shape was written last, and
     * reading it with a different getter leaves the unmatched fields at their defaults.
     */
    public static final synchronized boolean writePersonAdd(final WritePersonAdd personAdd, final String twpOrderId,
                                                            final String localId) {
        try {

            NSDictionary dict = new NSDictionary();
            put(dict, "CollectiveRegisteredResidence", personAdd.CollectiveRegisteredResidence);
            put(dict, "RegisteredResidenceOwner", personAdd.RegisteredResidenceOwner);
            put(dict, "IdNumber", personAdd.IdNumber);
            put(dict, "Name", personAdd.Name);
            put(dict, "Relative_RelationshipProofWay", personAdd.Relative_RelationshipProofWay);
            put(dict, "Email", personAdd.Email);
            put(dict, "Telephone", personAdd.Telephone);
            put(dict, "PropertyProofWay", personAdd.PropertyProofWay);
            put(dict, "RelationshipWithMainApplier", personAdd.RelationshipWithMainApplier);

            // The path is resolved only after the dictionary is built, and the file is written in
            // one saveAsXML call.
            final String path = ProcessUtils.getOrdersPersonPath(twpOrderId, localId);
            PropertyListParser.saveAsXML(dict, new File(path + "Summery.plist"));
            return true;
        } catch (Exception e) {
            LogUtils.defaultLog(e);
        }
        return false;

    }

    /**
     * Writes the emergency-contact field set to the shared per-person Summery.plist, which
     * getWritePersonEmergency reads back.
     */
    public static final synchronized boolean writePersonEmergency(final WritePersonEmergency person, final String twpOrderId,
                                                                  final String localId) {
        try {

            NSDictionary dict = new NSDictionary();
            put(dict, "CollectiveRegisteredResidence", person.CollectiveRegisteredResidence);
            put(dict, "RegisteredResidenceOwner", person.RegisteredResidenceOwner);
            put(dict, "LivingAddress", person.LivingAddress);
            put(dict, "Telephone", person.Telephone);
            put(dict, "IdNumber", person.IdNumber);
            put(dict, "Name", person.Name);
            put(dict, "RelationshipWithMainApplier", person.RelationshipWithMainApplier);
            put(dict, "Relative_RelationshipProofWay", person.Relative_RelationshipProofWay);
            put(dict, "SharedResidence", person.SharedResidence);
            put(dict, "OriginResidenceType", person.OriginResidenceType);
            put(dict, "Email", person.Email);
            final String path = ProcessUtils.getOrdersPersonPath(twpOrderId, localId);
            PropertyListParser.saveAsXML(dict, new File(path + "Summery.plist"));

            return true;
        } catch (Exception e) {
            LogUtils.defaultLog(e);
        }
        return false;

    }

    /**
     * Writes the main applicant field set to the shared per-person Summery.plist, which
     * getWritePersonMain reads back.
     */
    public static final synchronized boolean writePersonMain(final WritePersonMain personMain, final String twpOrderId,
                                                             final String localId) {

        try {

            NSDictionary dict = new NSDictionary();
            put(dict, "CollectiveRegisteredResidence", personMain.CollectiveRegisteredResidence);
            put(dict, "RegisteredResidenceOwner", personMain.RegisteredResidenceOwner);
            put(dict, "Email", personMain.Email);
            put(dict, "IdNumber", personMain.IdNumber);
            put(dict, "Name", personMain.Name);
            put(dict, "PropertyProofWay", personMain.PropertyProofWay);
            put(dict, "Telephone", personMain.Telephone);
            final String path = ProcessUtils.getOrdersPersonPath(twpOrderId, localId);
            PropertyListParser.saveAsXML(dict, new File(path + "Summery.plist"));

            return true;
        } catch (Exception e) {
            LogUtils.defaultLog(e);
        }
        return false;
    }

    /**
     * Stores only when the array has slots; a zero-length NSArray is left untouched. For a nonzero
     * count, the index must still be below the count, because the array's own bounds apply.
     */
    public static final void setValue(final NSArray array, final int i, final Object value) {
        if (array.count() > 0) {
            array.setValue(i, value);
        }
    }

    /**
     * Drops null values and empty strings, so such keys are absent from the saved file. Every
     * other value is stored, including false, 0 and empty collections. For example, an Email of ""
     * writes no Email key, and getString reads it back as "".
     */
    public static final void put(final NSDictionary dict, final String key, final Object value) {
        if (value == null)
            return;
        if (value instanceof String) {
            if (TextUtils.isEmpty(value.toString()))
                return;
            else
                dict.put(key, value);
        } else if (value != null) {
            dict.put(key, value);
        }
    }

    /**
     * Maps a task's Keyboard name to Android input-type flags. "Email" gives the text class
     * combined with the email variation, "Number" gives the number class, and "IdNumber" gives
     * plain text. Null or any other name gives TYPE_NULL, and the constant-first equals never
     * throws on null.
     */
    public static final int getKeyboardInputType(final String t) {
        if ("Email".equals(t)) {
            return EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        } else if ("Number".equals(t)) {
            return EditorInfo.TYPE_CLASS_NUMBER;
        } else if ("IdNumber".equals(t)) {
            return EditorInfo.TYPE_CLASS_TEXT;
        } else {
            return EditorInfo.TYPE_NULL;
        }
    }

    /**
     * Maps a task's Type string to a PListValue.Type constant by exact, case-sensitive comparison.
     * For example, "input" does not match "Input" and so returns -1, as does null.
     */
    public static final int getTypeIdOfTask(final String t) {
        if ("Input".equals(t)) {
            return PListValue.Type.TYPE_INPUT;
        } else if ("Image".equals(t)) {
            return PListValue.Type.TYPE_IMAGE;
        } else if ("Options".equals(t)) {
            return PListValue.Type.TYPE_OPTIONS;
        } else if ("Boolean".equals(t)) {
            return PListValue.Type.TYPE_BOOLEAN;
        } else if ("Notice".equals(t)) {
            return PListValue.Type.TYPE_NOTICE;
        } else if ("Custom".equals(t)) {
            return PListValue.Type.TYPE_CUSTOM;
        } else if ("Form".equals(t)) {
            return PListValue.Type.TYPE_FORM;
        }
        return -1;
    }

    /**
     * Looks up one task by key in the "Tasks" dictionary of a task plist. A null plist or a
     * missing or non-dictionary Tasks throws inside the try and returns an empty ActualTask. A
     * missing task key returns early, also empty. String fields left unset by the file read as ""
     * through getString.
     */
    public static final ActualTask getActualTask(final NSDictionary plist, final String key) {

        final ActualTask actualTask = new ActualTask();
        try {
            final NSDictionary tasks = (NSDictionary) plist.objectForKey("Tasks");
            final NSDictionary dictTask = (NSDictionary) tasks.objectForKey(key);
            if (dictTask == null)
                return actualTask;

            //普通
            actualTask.Question = getString(dictTask, "Question");
            actualTask.Type = getString(dictTask, "Type");
            actualTask.DataKey = getString(dictTask, "DataKey");
            actualTask.TotalStep = getString(dictTask, "TotalStep");
            actualTask.CurrentStep = getString(dictTask, "CurrentStep");

            actualTask.Prev = getString(dictTask, "Prev");
            actualTask.Next = getString(dictTask, "Next");
            actualTask.NextYes = getString(dictTask, "NextYes");
            actualTask.NextNo = getString(dictTask, "NextNo");

            actualTask.Tip = getString(dictTask, "Tip");
            actualTask.Tips = getString(dictTask, "Tips");
            actualTask.Pattern = getString(dictTask, "Pattern");
            actualTask.ValidateMessage = getString(dictTask, "ValidateMessage");

            actualTask.Keyboard = getString(dictTask, "Keyboard");
            actualTask.SkipTo = getString(dictTask, "SkipTo");
            actualTask.Link = getString(dictTask, "Link");
            actualTask.Notice = getString(dictTask, "Notice");
            actualTask.Hint = getString(dictTask, "Hint");

            actualTask.Sample = getString(dictTask, "Sample");
            actualTask.CustomId = getString(dictTask, "CustomId");
            actualTask.TaskPerson = getString(dictTask, "TaskPerson");
            final NSObject op = dictTask.objectForKey("Options");

            // Options must be an array of dictionaries, each carrying Name, Next and Value; a
            // value that is not an array adds no options.
            if (op != null && op instanceof NSArray) {
                final NSObject[] options = ((NSArray) op).getArray();
                ActualTask.Option o = null;
                for (final NSObject p : options) {
                    o = new ActualTask.Option();
                    o.Name = getString(p, "Name");
                    o.Next = getString(p, "Next");
                    o.Value = getString(p, "Value");
                    actualTask.Options.add(o);
                }
            }

            // Fields follow the same pattern: each array element gives one entry, and missing keys
            // become "".
            final NSObject fd = dictTask.objectForKey("Fields");
            if (fd != null && fd instanceof NSArray) {
                final NSObject[] fileds = ((NSArray) fd).getArray();
                ActualTask.Filed o = null;
                for (final NSObject p : fileds) {
                    o = new ActualTask.Filed();
                    o.Type = getString(p, "Type");
                    o.Question = getString(p, "Question");
                    o.DataKey = getString(p, "DataKey");
                    o.Keyboard = getString(p, "Keyboard");
                    o.Hint = getString(p, "Hint");
                    o.Icon = getString(p, "Icon");
                    o.Pattern = getString(p, "Pattern");
                    actualTask.Fields.add(o);
                }
            }
        } catch (Exception e) {
            LogUtils.defaultLog(e);
        }

        return actualTask;

    }

    /**
     * A null plist returns a TaskHead with its constructed defaults; otherwise Entry and NavTitle
     * come back as "" when absent.
     */
    public static final TaskHead getTaskHead(final NSDictionary plist) {
        TaskHead task = new TaskHead();
        if (plist != null) {
            task.Entry = getString(plist, "Entry");
            task.NavTitle = getString(plist, "NavTitle");
        }
        return task;
    }

    /**
     * Parses the asset named by key and collects its DataKey values through getList; a missing or
     * unparsable asset yields an empty list.
     */
    public static final ArrayList<String> getDataKeyList(String key) {
        ArrayList<String> list = new ArrayList<String>();
        NSDictionary plist = ParserPListUtils.getNSDictionary(key);
        if (plist != null) {
            getList(list, plist);
        }
        return list;
    }


    /**
     * Works like find with the key fixed to "DataKey", except that each value passes through
     * StringUtils.deleteEnd. Arrays are searched only when nested inside a dictionary; an array
     * passed in as the top object adds nothing.
     */
    public static final void getList(ArrayList<String> list, final Object object) {
        if (object instanceof NSDictionary) {
            HashMap<String, NSObject> map = ((NSDictionary) object).getHashMap();
            Iterator<Map.Entry<String, NSObject>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, NSObject> entry = iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                if (key != null && val != null) {
                    if ("DataKey".equals(key.toString())) {
                        list.add(StringUtils.deleteEnd(val.toString()));
                        continue;
                    }
                }
                if (val instanceof NSDictionary) {
                    getList(list, val);
                } else if (val instanceof NSArray) {
                    for (NSObject o : ((NSArray) val).getArray()) {
                        getList(list, o);
                    }
                }
            }
        }

    }

    /**
     * Parses a flow index asset whose root must be an array. Each element becomes a ProcessTask
     * with Name and Task, each "" when absent. On failure it returns whatever was collected,
     * possibly nothing.
     */
    public static final List<ProcessTask> getListData(final String fileName) {
        List<ProcessTask> list = new ArrayList<ProcessTask>();
        try {
            // Assets are opened through the application held in Common, so that must be set before
            // this is called.
            InputStream stream = Common.application.getAssets().open(fileName);
            NSObject[] plist = ((NSArray) PropertyListParser.parse(stream)).getArray();
            stream.close();
            ProcessTask builder = null;
            for (NSObject o : plist) {
                builder = new ProcessTask();
                builder.Name = ParserPListUtils.getString(o, "Name");
                builder.Task = ParserPListUtils.getString(o, "Task");
                list.add(builder);
            }
        } catch (Exception e) {
            LogUtils.defaultLog(e);
        }

        return list;
    }


    /**
     * Returns null on any failure, including a root that is not a dictionary. getDataKeyList
     * checks for null, and find ignores it.
     */
    public static final NSDictionary getNSDictionary(String key) {
        NSDictionary plist = null;
        try {
            InputStream stream = Common.application.getAssets().open(key);
            plist = (NSDictionary) PropertyListParser.parse(stream);
            stream.close();
        } catch (Exception e) {
            LogUtils.defaultLog(e);
            return null;
        }
        return plist;
    }

    /**
     * Null when the object is null or not a dictionary, when the key is absent, or when the value
     * is not an NSDate; the cast failure in that last case is logged.
     */
    public static final Date getDate(final NSObject object, final String key) {
        Date temp = null;
        try {
            if (object != null) {
                if (object instanceof NSDictionary) {
                    NSDate date = (NSDate) ((NSDictionary) object).objectForKey(key);
                    if (date != null)
                        temp = date.getDate();
                }
            }
        } catch (Exception e) {
            LogUtils.defaultLog(e);
        }
        return temp;
    }

    /**
     * When the object is not a dictionary or the key is absent, "" is passed to
     * StringUtils.getLong. It returns 0 when the object is null or the conversion throws.
     */
    public static final long getLong(final NSObject object, final String key) {
        String temp = "";
        try {
            if (object != null) {
                if (object instanceof NSDictionary) {
                    final NSObject obj = ((NSDictionary) object).objectForKey(key);
                    if (obj != null)
                        temp = obj.toString();
                }
                return StringUtils.getLong(temp, null);
            }
        } catch (Exception e) {
            LogUtils.defaultLog(e);
        }
        return 0;
    }

    /**
     * Same flow as getLong, but for int values: the text goes to StringUtils.getInt, and 0 is
     * returned when the object is null or an exception occurs.
     */
    public static final Integer getInteger(final NSObject object, final String key) {
        String temp = "";
        try {
            if (object != null) {
                if (object instanceof NSDictionary) {
                    final NSObject obj = ((NSDictionary) object).objectForKey(key);
                    if (obj != null)
                        temp = obj.toString();
                }
                return StringUtils.getInt(temp, null);
            }
        } catch (Exception e) {
            LogUtils.defaultLog(e);
        }
        return 0;
    }

    /**
     * toJavaObject on a boolean plist number yields a Boolean. Any other value type fails the
     * cast, which is logged, and null is returned.
     */
    public static final Boolean getBoolean(final NSObject object, final String key) {
        Boolean temp = null;
        try {
            if (object != null) {
                if (object instanceof NSDictionary) {
                    final NSObject obj = ((NSDictionary) object).objectForKey(key);
                    if (obj != null)
                        temp = (Boolean) obj.toJavaObject();
                }
            }
        } catch (Exception e) {
            LogUtils.defaultLog(e);
        }
        return temp;
    }

    /**
     * Returns "" for a null object, a non-dictionary or an absent key; otherwise it returns the
     * value's toString, which for a plist string is its text.
     */
    public static final String getString(final NSObject object, final String key) {
        String temp = "";
        try {
            if (object != null) {
                if (object instanceof NSDictionary) {
                    final NSObject obj = ((NSDictionary) object).objectForKey(key);
                    if (obj != null)
                        temp = obj.toString();
                }
            }
        } catch (Exception e) {
            LogUtils.defaultLog(e);
        }
        return temp;
    }

    /**
     * A missing key leaves obj null, so the call throws and an empty map is returned. Generic
     * element types are not checked at runtime, so mismatched nested contents surface only when
     * the caller reads them.
     */
    public static final HashMap<String, HashMap<String, String>> getHashMap(final NSObject object, final String key) {
        try {
            if (object != null) {
                if (object instanceof NSDictionary) {
                    final NSObject obj = ((NSDictionary) object).objectForKey(key);
                    return (HashMap<String, HashMap<String, String>>) obj.toJavaObject();
                }
            }
        } catch (Exception e) {
            LogUtils.defaultLog(e);
        }
        return new HashMap<String, HashMap<String, String>>();
    }
}
