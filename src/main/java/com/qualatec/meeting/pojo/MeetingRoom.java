package com.qualatec.meeting.pojo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.session.IoSession;

/**
 * 
 * 文件名：MeetingRoom.java
 * 描述: 会议室
 */

public class MeetingRoom
{
    private String meetingCode = null;
    
    /**
     * Created on the first addUser call; before that, getUser returns null and getUserMap returns
     * null.
     */
    private Map userMap = null;
    
    /**
     * Null until setMessages is called.
     */
    private List messages = null;
    
    
    public MeetingRoom()
    {
        
    }
    
    public MeetingRoom(String meetingCode)
    {
        this.meetingCode = meetingCode;
    }
    
    /**
     * 描述: 往会议中添加成员
     * @param username
     * @param session
     */
    public synchronized void addUser(String username, IoSession session)
    {
        //1、初始化
        if(userMap == null)
        {
            userMap = Collections.synchronizedMap(new HashMap());
        }
        //2、加入到真正的MAP中
        //2.1、如果存在username, 则移除此username原来的映射
        if(userMap.containsKey(username))
        {
            // A user who joins again replaces the earlier session, so each name maps to at most
            // one session.
            userMap.remove(username);
        }
        //2.2 加入username到session的映射
        userMap.put(username, session);
    }
    
    /**
     * @return the meetingCode
     */
    public String getMeetingCode()
    {
        return meetingCode;
    }

    
    /**
     * @return the messages
     */
    public List getMessages()
    {
        return messages;
    }

    
    /**
     * 描述:获得username对应的session
     * @param username
     */
    public IoSession getUser(String username)
    {
        if(userMap == null)
        {
            return null;
        }
        else
        {
            if(userMap.containsKey(username))
            {
                // Values are cast to IoSession, so any map passed to setUserMap must hold only
                // sessions.
                return (IoSession) userMap.get(username);
            }
            else
            {
                return null;
            }
        }
    }
    
    /**
     * @return the userMap
     */
    public Map getUserMap()
    {
        return userMap;
    }
    
    /**
     * @param meetingCode the meetingCode to set
     */
    public void setMeetingCode(String meetingCode)
    {
        this.meetingCode = meetingCode;
    }

    /**
     * @param messages the messages to set
     */
    public void setMessages(List messages)
    {
        this.messages = messages;
    }

    
    /**
     * @param userMap the userMap to set
     */
    public void setUserMap(Map userMap)
    {
        // Replaces the synchronized map that addUser creates with whatever map is given.
        this.userMap = userMap;
    }
}
