package com.alterio.autoupdate;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filter that matches names against a pattern whose parts are split on '*'; delType picks the
 * matching rule and fileType is the required suffix, compared as given against the lower-cased
 * name.
 */
class DelFileFilter implements FilenameFilter {
	int delType;
	String fileName;
	String fileType;

	public DelFileFilter(String fileName, String fileType, int delType) {
		this.fileType = fileType;
		this.delType = delType;
		this.fileName = fileName;
	}

	public boolean accept(File file, String name) {
		boolean flag = false;
		// An empty pattern or leading/trailing stars give empty parts, which every rule below
		// skips.
		String fileSplit[] = fileName.split("[*]");
		// Names not ending in fileType are rejected before any rule runs, so flag stays false.
		if(isThisTypeFile(name))
			switch(delType) {
			case 1:
				flag = true;
				int count1 = fileSplit.length;
				int index1 = 0;
				// For types 1 and 2 only the last non-empty part decides the result, because each
				// pass overwrites flag. For "*abc" and ".txt" the name must end with "abc.txt"; for
				// "abc*" (type 2) it must start with "abc".
				do {
					if(index1 >= count1)
						break;
					String part1 = fileSplit[index1];
					if(!"".equals(part1))
						flag = endWithS(name, part1);
					index1++;
				} while(true);
				break;

			case 2:
				flag = true;
				int count2 = fileSplit.length;
				int index2 = 0;
				do {
					if(index2 >= count2)
						break;
					String part2 = fileSplit[index2];
					if(!"".equals(part2))
						flag = startWithS(name, part2);
					index2++;
				} while(true);
				break;

			case 3:
				flag = true;
				int count3 = fileSplit.length;
				int index3 = 0;
				// The part before the star must begin the name and the part after it must end the
				// name just before fileType; the first miss stops the loop with flag false.
				do {
					if(index3 >= count3)
						break;
					String part3 = fileSplit[index3];
					if(!"".equals(part3))
					{
						flag = index3 == 0 ? startWithS(name, part3) : endWithS(name, part3);
						if(!flag)
							break;
					}
					index3++;
				} while(true);
				break;

			case 4:
				flag = true;
				int count4 = fileSplit.length;
				int index4 = 0;
				do {
					if(index4 >= count4)
						break;
					String part4 = fileSplit[index4];
					if(!"".equals(part4))
					{
						flag = contains(name, part4);
						if(!flag)
							break;
					}
					index4++;
				} while(true);
				break;

			case 7:
				flag = true;
				int count7 = fileSplit.length;
				int index7 = 0;
				// The first part must begin the name, the last must end it just before fileType and
				// the inner ones must occur in it.
				do {
					if(index7 >= count7)
						break;
					String part7 = fileSplit[index7];
					if(!"".equals(part7))
					{
						flag = index7 == 0 ? startWithS(name, part7)
								: index7 == count7 - 1 ? endWithS(name, part7) : contains(name, part7);
						if(!flag)
							break;
					}
					index7++;
				} while(true);
				break;

			case 5:
				boolean containsMatch = false;
				boolean endMatch = false;
				// Inner parts must all be contained and the last part must end the name just
				// before fileType. If the last part is empty, endMatch stays false and the name is
				// rejected.
				for(int index = 0; index < fileSplit.length; index++)
				{
					String part = fileSplit[index];
					if("".equals(part))
						continue;
					if(index != fileSplit.length - 1 && !"".equals(part))
					{
						containsMatch = contains(name, part);
						if(!containsMatch)
							break;
					}
					if(index == fileSplit.length - 1)
						endMatch = endWithS(name, part);
				}
				if(containsMatch && endMatch)
					flag = true;
				break;

			case 6:
				// The first part must begin the name and every later non-empty part must occur in
				// it. With no later parts restMatch stays false.
				boolean startMatch = startWithS(name, fileSplit[0]);
				boolean restMatch = false;
				for(int index = 1; index < fileSplit.length; index++)
				{
					String part = fileSplit[index];
					if(!"".equals(part))
					{
						restMatch = contains(name, part);
						if(!restMatch)
							break;
					}
				}
				if(startMatch && restMatch)
					flag = true;
				break;
			}
		return flag;
	}

	/**
	 * Only the name is lower-cased, so a pattern part with upper-case letters never matches.
	 */
	public boolean contains(String name, String part) {
		if(name.toLowerCase().contains(part))
			return true;
		else
			return false;
	}

	public boolean endWithS(String name, String part) {
		if(name.toLowerCase().endsWith(part + fileType))
			return true;
		else
			return false;
	}

	public boolean isThisTypeFile(String name) {
		if(name.toLowerCase().endsWith(fileType))
			return true;
		else
			return false;
	}

	public boolean startWithS(String name, String part) {
		if(name.toLowerCase().startsWith(part))
			return true;
		else
			return false;
	}
}
