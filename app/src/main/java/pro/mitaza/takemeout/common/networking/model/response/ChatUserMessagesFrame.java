/*
 * Keeps one user's messages in an ArrayList, in list order, with the user id fixed at
 * construction.
 */
package pro.mitaza.takemeout.common.networking.model.response;

import java.util.ArrayList;
import java.util.List;

public class ChatUserMessagesFrame
{

	private long userId;
	private List<MessageModel> messages;

	public ChatUserMessagesFrame(long userId)
	{
		this.messages = new ArrayList<MessageModel>();
		this.userId = userId;
	}

	public List<MessageModel> getMessages()
	{
		return messages;
	}

	/**
	 * Throws IndexOutOfBoundsException when no messages are held.
	 */
	public MessageModel getLastMessage()
	{
		return messages.get(messages.size() - 1);
	}

	public MessageModel getMessage(int position)
	{
		return messages.get(position);
	}

	/**
	 * Matches with MessageModel.equals and finds only the first occurrence, returning -1 when
	 * absent; removeMessage matches the same way.
	 */
	public int indexOf(MessageModel message)
	{
		return messages.indexOf(message);
	}

	public void removeMessage(MessageModel message)
	{
		messages.remove(message);
	}

	public void addMessageAtStart(MessageModel message)
	{
		insertMessage(message, 0);
	}

	public void addMessage(MessageModel message)
	{
		messages.add(message);
	}

	/**
	 * position must be from 0 to the current size; 0 puts the message first.
	 */
	public void insertMessage(MessageModel message, int position)
	{
		messages.add(position, message);
	}

	public long getUserId()
	{
		return userId;
	}

}
