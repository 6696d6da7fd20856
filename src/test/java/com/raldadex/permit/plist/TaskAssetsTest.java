/*
 * Checks the bundled task plists the way the activities read them. Every list row must name a task
 * file with data, the create form's fields must accept and reject sample input by their patterns,
 * and option values must fit the field they are saved into. The second test walks every task file
 * reachable from the lists, the create file, the add-relative file and any Custom step. It follows
 * the Next, NextYes, NextNo and option links depth first and fails on loops, dead ends, unknown
 * step types, missing sample drawables and non-Image steps that follow an Image step.
 */
package com.raldadex.permit.plist;

import static org.junit.Assert.*;

import com.dd.plist.NSDictionary;
import com.raldadex.permit.Constant;
import com.raldadex.permit.plist.structure.ActualTask;
import com.raldadex.permit.plist.structure.ProcessTask;
import com.raldadex.permit.plist.structure.TaskHead;
import com.raldadex.permit.plist.structure.WritePersonMain;
import com.raldadex.permit.utils.ImageUtils;
import com.raldadex.permit.utils.ReflectionUtils;
import com.raldadex.permit.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The task assets as the activities read them through ParserPListUtils. */
@RunWith(RobolectricTestRunner.class)
public class TaskAssetsTest {
	/**
	 * The four checklists, whose rows name the task files.
	 */
	private static final String[] LISTS = { "MainApplierTasks.plist", "TeenApplierTasks.plist",
			"EmergencyContactsTasks.plist", "RelativeTasks.plist" };

	@Test
	public void listsAndTasksReadAsTheActivitiesReadThem() {
		for (String list : LISTS) {
			List<ProcessTask> rows = ParserPListUtils.getListData(list);
			assertFalse(list, rows.isEmpty());
			for (ProcessTask row : rows) {
				assertFalse(list, row.Name.isEmpty());
				// A row's Task plus ".plist" must name a file with data keys.
				assertFalse(list + " " + row.Task, ParserPListUtils.getDataKeyList(row.Task + ".plist").isEmpty());
			}
		}
		assertEquals(Constant.editTask, ParserPListUtils.getListData("MainApplierTasks.plist").get(0).Name);

		// the create flow's form: the fields TravelDocumentsActivity finds by keyword, and their patterns
		NSDictionary init = ParserPListUtils.getNSDictionary("InitOrderTaskAndroid.plist");
		ActualTask form = ParserPListUtils.getActualTask(init, ParserPListUtils.getTaskHead(init).Entry);
		assertEquals("Form", form.Type);
		String[][] samples = { { "中文姓名", "张三", "Zhang" }, { "手机号码", "13800138000", "1380013" },
				{ "身份证", "11010119800101123X", "1101011980" }, { "邮箱", "a.b@mail.example", "a.b.mail" } };
		for (String[] sample : samples) {
			ActualTask.Filed field = null;
			// Fields are found by a keyword in their question; when several match, the last one
			// wins.
			for (ActualTask.Filed f : form.Fields)
				if (f.Question.contains(sample[0]))
					field = f;
			assertNotNull(sample[0], field);
			// Each pattern must accept the good sample and reject the bad one, such as a
			// seven-digit phone number.
			assertTrue(sample[1], StringUtils.match(field.Pattern, sample[1]));
			assertFalse(sample[2], StringUtils.match(field.Pattern, sample[2]));
		}
		boolean datePair = false;
		for (ActualTask.Filed f : form.Fields)
			datePair |= "DatePair".equals(f.Type) && f.Question.contains("日期");
		assertTrue(datePair);

		// a task: its head, a Notice step's text (the mend) and integer option Values
		NSDictionary info = ParserPListUtils.getNSDictionary("MainApplierInfo.plist");
		TaskHead head = ParserPListUtils.getTaskHead(info);
		assertEquals(Constant.editTask, head.NavTitle);
		// The step after the entry; its yes branch must be a Notice step with text.
		ActualTask collective = ParserPListUtils.getActualTask(info,
				ParserPListUtils.getActualTask(info, head.Entry).Next);
		ActualTask notice = ParserPListUtils.getActualTask(info, collective.NextYes);
		assertEquals("Notice", notice.Type);
		assertFalse(notice.Notice.isEmpty());

		NSDictionary property = ParserPListUtils.getNSDictionary("PropertyProof.plist");
		ActualTask way = ParserPListUtils.getActualTask(property, ParserPListUtils.getTaskHead(property).Entry);
		assertEquals("Options", way.Type);
		for (ActualTask.Option option : way.Options) {
			WritePersonMain main = new WritePersonMain();
			// Stored by reflection into the field that DataKey names; it must arrive as
			// PropertyProofWay with the same number.
			ReflectionUtils.setFieldValue(main, way.DataKey, option.Value); // as TravelDocumentsActivity saves it
			assertEquals(Integer.valueOf(option.Value), main.PropertyProofWay);
		}
	}

	@Test
	public void everyChainOfEveryTaskReachesEndYes() {
		Set<String> files = new LinkedHashSet<>();
		files.add("InitOrderTaskAndroid");
		files.add("AddRelativeTask");
		for (String list : LISTS)
			for (ProcessTask row : ParserPListUtils.getListData(list))
				files.add(row.Task);
		Deque<String> todo = new ArrayDeque<>(files);
		Set<String> walked = new HashSet<>();
		while (!todo.isEmpty()) {
			String file = todo.pop();
			// Custom steps can queue a file that was already walked; add then returns false and
			// the file is skipped.
			if (!walked.add(file))
				continue;
			NSDictionary plist = ParserPListUtils.getNSDictionary(file + ".plist");
			assertNotNull(file, plist);
			// Fresh path and done sets for each file, since step keys are local to one file.
			walk(file, plist, ParserPListUtils.getTaskHead(plist).Entry, new ArrayList<>(), new HashSet<>(), todo);
		}
		// The walk must have reached these two files, either through the lists or through a Custom
		// step.
		assertTrue(walked.containsAll(List.of("NewEmergencyContact", "NewRelative")));
	}

	/** Follows every way on from key; path holds the steps before it, to catch a loop. */
	private void walk(String file, NSDictionary plist, String key, List<String> path, Set<String> done, Deque<String> todo) {
		// EndYes is the only end; a key in done was already walked in full, so a branch shared by
		// two steps is checked once.
		if ("EndYes".equals(key) || done.contains(key))
			return;
		String where = file + ": " + path + " -> " + key;
		// path holds only the steps on the current chain, so meeting one again is a cycle, while a
		// step reached by two separate chains is not.
		assertFalse("loop " + where, path.contains(key));
		ActualTask step = ParserPListUtils.getActualTask(plist, key);
		// -1 is what getTypeIdOfTask gives for a Type it does not know.
		assertNotEquals("missing or unknown step " + where, -1, ParserPListUtils.getTypeIdOfTask(step.Type));
		if ("Custom".equals(step.Type))
			todo.push(step.CustomId);
		if (!step.Sample.isEmpty())
			assertNotEquals("no drawable " + step.Sample, 0, ImageUtils.getResouceId(step.Sample));
		// A target named by two links, such as NextYes and NextNo both pointing at EndYes, is
		// walked once.
		Set<String> next = new LinkedHashSet<>();
		for (String n : new String[] { step.Next, step.NextYes, step.NextNo })
			if (!n.isEmpty())
				next.add(n);
		for (ActualTask.Option option : step.Options)
			next.add(option.Next);
		// Fails on a step with no link at all, or on an option with an empty Next; empty Next,
		// NextYes or NextNo alone are fine as long as another link exists.
		assertFalse("dead end " + where, next.isEmpty() || next.contains(""));
		// Added before the recursion and removed after it, so path always mirrors the call stack.
		path.add(key);
		for (String n : next) {
			// the photo screen runs an Image step's chain to its end by itself
			if ("Image".equals(step.Type) && !"EndYes".equals(n))
				assertEquals("not an Image step after one " + where, "Image", ParserPListUtils.getActualTask(plist, n).Type);
			walk(file, plist, n, path, done, todo);
		}
		path.remove(path.size() - 1);
		// Marked done only after every branch, so a loop back to this key is still caught through
		// path.
		done.add(key);
	}
}
