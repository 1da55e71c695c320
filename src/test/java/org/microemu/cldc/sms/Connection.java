package org.microemu.cldc.sms;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * Test double of MicroEmulator's "sms:" connection, found before the host's on the test class
 * path. Like the host's it cannot send (open gives no connection), so the fee answers unpaid;
 * only a test that sets {@link #paid} gets a connection whose send goes through.
 */
public class Connection implements MessageConnection, org.microemu.cldc.ClosedConnection
{
    public static boolean paid;

    public javax.microedition.io.Connection open(String name)
    {
        return paid ? new Connection() : null;
    }

    public Message newMessage(String type)
    {
        return new TextMessage()
        {
            private String text, address;

            public String getPayloadText()
            {
                return text;
            }

            public void setPayloadText(String text)
            {
                this.text = text;
            }

            public String getAddress()
            {
                return address;
            }

            public void setAddress(String address)
            {
                this.address = address;
            }

            public java.util.Date getTimestamp()
            {
                return null;
            }
        };
    }

    public Message newMessage(String type, String address)
    {
        Message message = newMessage(type);
        message.setAddress(address);
        return message;
    }

    public int numberOfSegments(Message message)
    {
        return 1;
    }

    public Message receive()
    {
        return null;
    }

    public void send(Message message)
    {
    }

    public void setMessageListener(MessageListener listener)
    {
    }

    public void close()
    {
    }
}
